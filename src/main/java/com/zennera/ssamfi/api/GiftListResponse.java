/*
 * Exposes a gift-list payload as a notice string and a gifts array, null when gifts is absent;
 * toString returns an empty string.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;

public class GiftListResponse extends ApiObject {

    public static String noticeKey = "notice";
    public static String giftsKey = "gifts";

    public String getNotice() {
        return getStringOrEmpty(noticeKey);
    }

    public JSONArray getGifts() {
        Object obj = get2(giftsKey);
        if ( obj == null ) return null;
        else return (JSONArray) obj;
    }

    @Override
    public String toString() {
        return "";
    }
}
