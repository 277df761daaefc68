/*
 * Exposes one shop's detail record through typed getters. Each getter reads its key through get2
 * or getStringOrEmpty, and falls back to 0, 0.0, false or null when get2 returns null. Numeric
 * getters cast the stored object directly. The list-valued fields (opens, go_buses, go_subways,
 * tels, menus, photos) come back as raw JSONArray objects for the caller to walk.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;

public class ShopDetail extends ApiObject {
  public ShopDetail() {}

  public static String shopIdKey = "shop_id";
  public String getId() {return getStringOrEmpty(shopIdKey);}
  public static String shopNameKey = "shop_name";
  public String getName() {return getStringOrEmpty(shopNameKey);}
  public static String shopAddressKey = "shop_address";
  public String getAddress() {return getStringOrEmpty(shopAddressKey);}
  public static String shopImageKey = "shop_image";
  public String getImage() {return getStringOrEmpty(shopImageKey);}
  public static String shopLatitudeKey = "shop_latitude";
  /**
   * The cast unboxes a Double only, so a stored Integer, for example 37 for a whole-number
   * coordinate, throws ClassCastException.
   */
  public double getLatitude() {
    Object obj = get2(shopLatitudeKey);
    return obj == null ? 0.0 : (double)obj;
  }
  public static String shopLongitudeKey = "shop_longitude";
  public double getLongitude() {
    Object obj = get2(shopLongitudeKey);
    return obj == null ? 0.0 : (double)obj;
  }
  public static String shopCategoryViewKey = "shop_category_view";
  public String getCategoryView() {return getStringOrEmpty(shopCategoryViewKey);}
  public static String shopCategory1CodeKey = "shop_category_1_code";
  /**
   * The int getters follow the same rule: the stored object must be an Integer, and a Long or
   * Double under the key throws ClassCastException.
   */
  public int getCategory1Code() {
    Object obj = get2(shopCategory1CodeKey);
    return obj == null ? 0 : (int)obj;
  }
  public static String shopStarKey = "shop_star";
  public double getStar() {
    Object obj = get2(shopStarKey);
    return obj == null ? 0.0 : (double)obj;
  }
  public static String shopReviewCountKey = "shop_review_count";
  public int getReviewCount() {
    Object obj = get2(shopReviewCountKey);
    return obj == null ? 0 : (int)obj;
  }
  public static String shopHitCountKey = "shop_hit_count";
  public int getHitCount() {
    Object obj = get2(shopHitCountKey);
    return obj == null ? 0 : (int)obj;
  }
  public static String shopMyStarKey = "shop_my_star";
  /**
   * Any nonzero int counts as true, so 1 or 2 give true, while 0 and a missing key both give
   * false.
   */
  public boolean isMyStar() {
    Object obj = get2(shopMyStarKey);
    return obj == null ? false : ((int)obj != 0);
  }
  public static String shopOpensKey = "shop_opens";
  /**
   * Unlike the string getters, the array getters return null when nothing is stored, so callers
   * must null-check before calling length().
   */
  public JSONArray getOpens() {
    Object obj = get2(shopOpensKey);
    return obj == null ? null : (JSONArray)obj;
  }
  public static String shopGoBusesKey = "shop_go_buses";
  public JSONArray getGoBuses() {
    Object obj = get2(shopGoBusesKey);
    return obj == null ? null : (JSONArray)obj;
  }
  public static String shopGoSubwaysKey = "shop_go_subways";
  public JSONArray getGoSubways() {
    Object obj = get2(shopGoSubwaysKey);
    return obj == null ? null : (JSONArray)obj;
  }
  public static String shopTelsKey = "shop_tels";
  public JSONArray getTels() {
    Object obj = get2(shopTelsKey);
    return obj == null ? null : (JSONArray)obj;
  }
  public static String shopTvKey = "shop_tv";
  public String getTv() {return getStringOrEmpty(shopTvKey);}
  public static String shopMenusKey = "shop_menus";
  public JSONArray getMenus() {
    Object obj = get2(shopMenusKey);
    return obj == null ? null : (JSONArray)obj;
  }
  public static String shopPhotosKey = "shop_photos";
  public JSONArray getPhotos() {
    Object obj = get2(shopPhotosKey);
    return obj == null ? null : (JSONArray)obj;
  }
  public static String shopUrlKey = "shop_url";
  public String getUrl() {return getStringOrEmpty(shopUrlKey);}
  public static String totalPointKey = "total_point";
  public int getTotalPoint() {
    Object obj = get2(totalPointKey);
    return obj == null ? 0 : (int)obj;
  }

  /**
   * Returns an empty string, so logging an instance shows none of its fields.
   */
  @Override public String toString() {
    return "";
  }
}
