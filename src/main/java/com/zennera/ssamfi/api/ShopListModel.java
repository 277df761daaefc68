/*
 * Wraps a shop-list response whose "shops" entry comes back as a raw JSONArray, or as null when
 * get2 finds nothing.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;

/**
 매장 목록 모델
 */
public class ShopListModel extends ApiObject {
  public ShopListModel() {
  }

  public static String shopsKey = "shops";
  public JSONArray getShops() {
    Object obj = get2(shopsKey);
    return obj == null ? null : (JSONArray)obj;
  }

  @Override public String toString() {
    return "";
  }
}
