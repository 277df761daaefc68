/*
 * Carries one POI outcome to PoiResultCallback: a result type, an optional error and optional POI
 * info, with setters that return the same result for chaining.
 */
package com.zennera.ssamfi.poi;

import com.zennera.ssamfi.poi.gson.PoiInfo;
import com.zennera.ssamfi.user.AppException;

/**
 * POI 결과
 */
public class PoiResult {
  /**
   * Types used in this package: 1 for state-change events, 2 for update requests including scan
   * timeouts, 3 for the scan-start notice.
   */
  private int resultType = 1;
  /**
   * 에러 정보
   */
  private AppException error = null;
  /**
   * POI 정보
   */
  private PoiInfo poiInfo = null;

  protected PoiResult(int resultType) {
    this.resultType = resultType;
  }

  /**
   * 에러 정보
   */
  public AppException getError() {
    return this.error;
  }

  /**
   * POI 정보
   */
  public PoiInfo getPoiInfo() {
    return this.poiInfo;
  }

  public int getResultType() {
    return this.resultType;
  }

  /**
   * 성공 여부
   */
  public boolean isSuccess() {
    // Success depends only on the error; a result with no POI info still counts as success.
    return (getError() == null);
  }

  protected PoiResult setError(AppException error) {
    this.error = error;
    return this;
  }

  public PoiResult setMessage(String message) {
    return this;
  }

  /**
   * POI 정보
   */
  public PoiResult setPoiInfo(PoiInfo poiInfo) {
    this.poiInfo = poiInfo;
    return this;
  }

  @Override
  public String toString() {
    return "WfResult{_resultType=" + this.resultType + ", _error=" + this.error + ", _poiInfo=" + this.poiInfo + "}";
  }
}
