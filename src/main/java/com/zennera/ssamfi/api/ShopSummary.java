/*
 * Holds one shop as it appears in a list, built from a JSONObject through parseJson and read back
 * through typed getters. Its id, name, address, category, star, hit-count and coordinate keys use
 * the same strings as ShopDetail, so a list entry and a detail record share field names. The other
 * getters add thumb, coupon, point, visit, share, roulette and stamp-card values. Every numeric
 * getter returns 0 when get2 returns null.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSummary extends ApiObject {
  public ShopSummary() {
  }

  public static String shopIdKey = "shop_id";
  public String getId() {return getStringOrEmpty(shopIdKey);}
  public static String shopNameKey = "shop_name";
  public String getName() {return getStringOrEmpty(shopNameKey);}
  public static String shopAddressKey = "shop_address";
  public String getAddress() {return getStringOrEmpty(shopAddressKey);}
  public static String shopThumbKey = "shop_thumb";
  public String getThumb() {return getStringOrEmpty(shopThumbKey);}
  /**
   * The static field names here drop the shop prefix that ShopDetail uses, but the key string is
   * the same.
   */
  public static String categoryViewKey = "shop_category_view";
  public String getCategoryView() {return getStringOrEmpty(categoryViewKey);}
  public static String category1CodeKey = "shop_category_1_code";
  /**
   * Each one-line getter calls get2 twice, once for the null test and once for the value. The cast
   * needs an Integer and throws ClassCastException for any other boxed type.
   */
  public int getCategory1Code() {return get2(category1CodeKey) == null ? 0 : (int)get2(category1CodeKey);}
  public static String shopStarKey = "shop_star";
  /**
   * The float default 0f widens to 0.0 in the double result, and a stored value that is not a
   * Double throws ClassCastException on the cast.
   */
  public double getStar() {return get2(shopStarKey) == null ? 0f : (double)get2(shopStarKey);}
  public static String shopHitCountKey = "shop_hit_count";
  public int getHitCount() {return get2(shopHitCountKey) == null ? 0 : (int)get2(shopHitCountKey);}
  public static String shopLatitudeKey = "shop_latitude";
  public double getLatitude() {return get2(shopLatitudeKey) == null ? 0f : (double)get2(shopLatitudeKey);}
  public static String shopLongitudeKey = "shop_longitude";
  public double getLongitude() {return get2(shopLongitudeKey) == null ? 0f : (double)get2(shopLongitudeKey);}
  public static String couponCountKey = "coupon_count";
  public int getCouponCount() {return get2(couponCountKey) == null ? 0 : (int)get2(couponCountKey);}
  public static String couponInfoTitleKey = "coupon_info_title";
  public String getCouponInfoTitle() {return getStringOrEmpty(couponInfoTitleKey);}
  public static String connectedPointStatusKey = "connected_point_status";
  public int getConnectedPointStatus() {return get2(connectedPointStatusKey) == null ? 0 : (int)get2(connectedPointStatusKey);}
  public static String connectedPointValueKey = "connected_point_value";
  public int getConnectedPointValue() {return get2(connectedPointValueKey) == null ? 0 : (int)get2(connectedPointValueKey);}
  public static String shopTypeKey = "shop_type";
  public int getType() {return get2(shopTypeKey) == null ? 0 : (int)get2(shopTypeKey);}
  public static String shopVisitStatusKey = "shop_visit_status";
  public int getVisitStatus() {return get2(shopVisitStatusKey) == null ? 0 : (int)get2(shopVisitStatusKey);}
  public static String shopShareStatusKey = "shop_share_status";
  public int getShareStatus() {return get2(shopShareStatusKey) == null ? 0 : (int)get2(shopShareStatusKey);}
  public static String couponShareStatusKey = "coupon_share_status";
  public int getCouponShareStatus() {return get2(couponShareStatusKey) == null ? 0 : (int)get2(couponShareStatusKey);}
  public static String rewardPointValueKey = "reward_point_value";
  public int getRewardPointValue() {return get2(rewardPointValueKey) == null ? 0 : (int)get2(rewardPointValueKey);}
  public static String rouletteStatusKey = "roulette_status";
  public int getRouletteStatus() {return get2(rouletteStatusKey) == null ? 0 : (int)get2(rouletteStatusKey);}
  public static String stampCardStatusKey = "stamp_card_status";
  public int getStampCardStatus() {return get2(stampCardStatusKey) == null ? 0 : (int)get2(stampCardStatusKey);}

  /**
   * Copies the given object's values in with parseJson, and any JSONException propagates to the
   * caller as the constructor declares.
   */
  public ShopSummary(JSONObject json) throws JSONException {
    parseJson(json);
  }

  @Override public String toString() {
    return "";
  }
}
