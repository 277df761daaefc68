/*
 * Gson model of one ad event record. It holds the app and user ids, a nested AppInfo device
 * snapshot, the ad shop id, ad type and click status, and the creation date, time and time zone,
 * each mapped to a snake_case JSON key.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.annotations.SerializedName;

public class AdLog {
    @SerializedName("app_id")
    public String appId = "";
    @SerializedName("user_id")
    public String userId = "";

    @SerializedName("app_info")
    public AppInfo appInfo = null;

    @SerializedName("ad_shop_id")
    public String adShopId;
    @SerializedName("ad_type")
    public int adType;
    @SerializedName("ad_click_status")
    public int adClickStatus;

    @SerializedName("created_date")
    public String createdDate = "";
    @SerializedName("created_time")
    public long createdTime = 0;
    @SerializedName("created_time_zone")
    public String createdTimeZone = "";

    @Override
    public String toString() {
        // Returns Object's default class-name-and-hash string, not the field values.
        return super.toString();
    }
}
