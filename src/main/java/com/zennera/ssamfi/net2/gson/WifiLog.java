/*
 * Gson model of one wifi usage record. It holds the app and user ids, the nested AppInfo, and the
 * network's id, type, status, SSID, BSSID, capabilities and signal strength. It also carries
 * total, wifi and mobile data usage, coordinates, usage time, and the creation date, time and
 * zone.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.annotations.SerializedName;

public class WifiLog {
    @SerializedName("app_id")
    public String appId = "";
    @SerializedName("user_id")
    public String userId = "";

    /**
     * Unlike the other fields, which start at "" or 0, appInfo starts as null until a caller sets
     * it.
     */
    @SerializedName("app_info")
    public AppInfo appInfo = null;

    @SerializedName("wifi_id")
    public String id = "";
    @SerializedName("wifi_type")
    public int type = 0;
    @SerializedName("wifi_status")
    public int status = 0;
    @SerializedName("wifi_ssid")
    public String ssid = "";
    @SerializedName("wifi_bssid")
    public String bssid = "";
    @SerializedName("wifi_capabilities")
    public String capabilities = "";
    @SerializedName("wifi_rssi")
    public int rssi = 0;

    /**
     * The usage counters are long, so values beyond the int range of about 2.1 billion still fit.
     */
    @SerializedName("total_data_usage")
    public long totalDataUsage = 0;
    @SerializedName("wifi_data_usage")
    public long wifiDataUsage = 0;
    @SerializedName("mobile_data_usage")
    public long mobileDataUsage = 0;

    /**
     * Both coordinates default to 0.0 when no position is set.
     */
    @SerializedName("latitude")
    public double latitude = 0.0;
    @SerializedName("longitude")
    public double longitude = 0.0;

    @SerializedName("wifi_usage_time")
    public long usageTime = 0;

    @SerializedName("created_date")
    public String createdDate = "";
    @SerializedName("created_time")
    public long createdTime = 0;
    @SerializedName("created_time_zone")
    public String createdTimeZone = "";

    @Override
    public String toString() {
        return super.toString();
    }
}
