/*
 * Holds one menu entry, which the JSONObject constructor loads through parseJson. Its getters give
 * 0, or the getStringOrEmpty result, when a key is missing.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMenuItem extends ApiObject {
  public ShopMenuItem() {}

  public static String shopMenuIdxKey = "shop_menu_idx";
  public int getShopMenuIdx() {
    Object obj = get2(shopMenuIdxKey);
    return obj == null ? 0 : (int)obj;
  }
  public static String menuImgKey = "menu_img";
  public String getMenuImg() {return getStringOrEmpty(menuImgKey);}
  public static String menuNameKey = "menu_name";
  public String getMenuName() {return getStringOrEmpty(menuNameKey);}
  public static String menuPriceKey = "menu_price";
  public int getMenuPrice() {
    Object obj = get2(menuPriceKey);
    return obj == null ? 0 : (int)obj; }
  public static String menuThumbKey = "menu_thumb";
  public String getMenuThumb() {return getStringOrEmpty(menuThumbKey);}

  /**
   * Formats every field for logging. For example, idx 3, name Noodles and price 5000 give "idx:3,
   * name:Noodles, price:5000, thumb:..., image:...". Each %d needs the int that its getter
   * returns.
   */
  @Override public String toString() {
    return String.format("idx:%d, name:%s, price:%d, thumb:%s, image:%s"
        ,getShopMenuIdx(), getMenuName(), getMenuPrice(), getMenuThumb(), getMenuImg());
  }

  public ShopMenuItem(JSONObject json) throws JSONException {
    parseJson(json);
  }
}
