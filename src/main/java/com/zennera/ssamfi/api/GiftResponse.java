/*
 * Holds one gift record, read back from the ApiObject base by key: its id, status, purchase time,
 * PIN code, expiry, type details and purchase type. Int getters map a missing value to a default
 * and cast anything present to Integer, so a non-Integer value throws ClassCastException. It can
 * be built empty or from a JSON object through parseJson.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftResponse extends ApiObject {

    public static String giftIdKey = "gift_id";
    public static String giftStatusKey = "gift_status";
    public static String purchasedAtKey = "purchased_at";
    public static String gianPinCodeKey  = "gift_pin_code";
    public static String expirationDateKey  = "gift_expiration_date";
    public static String defaultTypeKey  = "gift_default_type";
    public static String typeIdKey  = "gift_type_id";
    public static String typeNameKey  = "gift_type_name";
    public static String typePriceKey  = "gift_type_price";
    public static String typePointKey  = "gift_type_point";
    public static String typeImageKey  = "gift_type_image";
    public static String typeStatusKey  = "gift_type_status";
    public static String typeStatusMessageKey  = "gift_type_status_message";
    public static String csCenterKey  = "gift_cs_center";
    public static String purchaseTypeKey  = "gift_purchase_type";

    public GiftResponse() {}

    public String getCsCenter() {
        return getStringOrEmpty(csCenterKey);
    }

    public String getExpirationDate() {
        return getStringOrEmpty(expirationDateKey);
    }

    /**
     * Unlike the other int getters, a missing type status defaults to 1, not 0; Integer.valueOf(1)
     * is unboxed to the int 1.
     */
    public int getTypeStatus() {
        Object tmp = get2( typeStatusKey );
        if ( tmp == null ) return Integer.valueOf(1);
        else return (Integer) tmp;
    }

    public int getDefaultType() {
        Object tmp = get2( defaultTypeKey );
        if ( tmp == null ) return Integer.valueOf(0);
        else return (Integer) tmp;
    }

    public int getPurchaseType() {
        Object tmp = get2( purchaseTypeKey );
        if ( tmp == null ) return Integer.valueOf(0);
        else return (Integer) tmp;
    }

    public String getTypeId() {
        return getStringOrEmpty(typeIdKey);
    }

    public String getTypeImage() {
        return getStringOrEmpty(typeImageKey);
    }

    public String getTypeName() {
        return getStringOrEmpty(typeNameKey);
    }

    public int getTypePoint() {
        Object tmp = get2( typePointKey );
        if ( tmp == null ) return Integer.valueOf(0);
        else return (Integer) tmp;
    }

    /**
     * Price is read through getStringOrEmpty, whereas the point cost in getTypePoint is cast to
     * Integer.
     */
    public String getTypePrice() {
        return getStringOrEmpty(typePriceKey);
    }

    public String getTypeStatusMessage() {
        return getStringOrEmpty(typeStatusMessageKey);
    }

    public String getGiftId() {
        return getStringOrEmpty(giftIdKey);
    }

    public String getPinCode() {
        return getStringOrEmpty(gianPinCodeKey);
    }

    public String getPurchasedAt() {
        return getStringOrEmpty(purchasedAtKey);
    }

    /**
     * A missing gift status reads as 0.
     */
    public int getStatus() {
        Object tmp = get2( giftStatusKey );
        if ( tmp == null ) return 0;
        else return (Integer) tmp;
    }

    /**
     * Any JSONException from parseJson propagates, so this constructor never hands back a partly
     * parsed instance.
     */
    public GiftResponse(JSONObject jo) throws JSONException {
        parseJson(jo);
    }

    @Override
    public String toString() {
        return "";
    }

}
