package com.zennera.ssamfi.poi;

/**
 * POI 결과 콜백
 */
public interface PoiResultCallback {
  /**
   * POI 결과 처리
   */
  public void onResult(PoiResult result);
}
