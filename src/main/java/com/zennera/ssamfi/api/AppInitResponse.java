/*
 * Read-only view over an app-initialization payload held by the ApiObject base. Each getter looks
 * up one key through get2 or getStringOrEmpty, then casts the value or falls back to a default.
 * The keys are public static fields, so other code can read the same entries. Missing arrays and
 * objects come back as null and a missing version as 0. A present value of the wrong type throws
 * ClassCastException, except in getWifiUsage.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInitResponse extends ApiObject {

    public static String versionKey = "version";
    public static String noticeKey = "notice";
    public static String stampCouponDetailLicenceIdKey = "stamp_coupon_detail_licence_id";
    public static String pointManualUrlKey = "point_manual_url";
    public static String userIdKey = "user_id";
    public static String guestIdKey = "guest_id";
    public static String rewardIdKey = "reward_id";
    public static String serviceIdKey = "service_id";
    public static String eventRewardKey = "event_reward";
    public static String rewardKey = "reward";
    public static String wifiUsageKey = "wifi_usage";
    public static String appConfigKey = "app_config";
    public static String firstRunAtKey = "first_run_at";
    public static String versionNoticeKey = "version_notice";

    // 다른지갑 초대코드
    public static String userInviteCodeKey = "user_invite_code";

    /**
     * Returns null when app_config is absent; a value that is not a JSONArray throws
     * ClassCastException.
     */
    public JSONArray getAppConfig() {
        Object a = get2(appConfigKey);
        if ( a == null ) return null;
        else return (JSONArray)a;
    }
    public JSONArray getEventReward() {
        Object a = get2(eventRewardKey);
        if ( a == null ) return null;
        else return (JSONArray)a;
    }
    public String getFirstRunAt() {
        return getStringOrEmpty(firstRunAtKey);
    }

    public String getUserInviteCode() {
        return getStringOrEmpty(userInviteCodeKey);
    }

    public Object getNotice() {
        return (Object)get2(noticeKey);
    }

    public String getPointManualUrl() {
        return getStringOrEmpty(pointManualUrlKey);
    }

    public String getRewardId() {
        return getStringOrEmpty(rewardIdKey);
    }

    /**
     * Reads one level down: wifi_usage inside the reward object, not a top-level key. org.json's
     * get throws JSONException when wifi_usage is absent, and a non-object value fails the cast;
     * the catch turns both into null, as does a missing reward entry.
     */
    public JSONObject getWifiUsage() {
        JSONObject result = null;
        Object o= get2(rewardKey);
        if ( o != null ) {
            try {
                JSONObject obj = (JSONObject)o;
                Object r = obj.get(wifiUsageKey);
                if  ( r!= null ) result = (JSONObject)r;
            }
            catch ( Exception ex ) {
                result = null;
            }
        }
        return result;
    }

    public String getServiceId() {
        return getStringOrEmpty(serviceIdKey);
    }

    public String getStampCouponDetailLicenceId() {
        return getStringOrEmpty(stampCouponDetailLicenceIdKey);
    }

    public String getUserId() {
        return getStringOrEmpty(userIdKey);
    }

    public String getGuestId() {
        return getStringOrEmpty(guestIdKey);
    }

    /**
     * A missing version reads as 0; the cast assumes an Integer, so a Long or String stored here
     * throws.
     */
    public int getVersion() {
        Object tmp = get2( versionKey );
        if ( tmp == null ) return 0;
        else return (Integer) tmp;
    }

    public String getVersionNotice() {
        return getStringOrEmpty(versionNoticeKey);
    }

    @Override
    public String toString() {
        return "";
    }

}
