/*
 * Gson model of the app and device snapshot nested in AdLog and WifiLog. It holds the app name and
 * versions, OS version, device model, a uuid with its type code, the Google advertising id and
 * three status flags that default to 0.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable as well as carrying Gson keys; every field is a String or int, so
 * default Java serialization covers all of them.
 */
public class AppInfo implements Serializable {
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("os_version")
    public String osVersion;
    @SerializedName("device_model")
    public String deviceModel;

    @SerializedName("uuid")
    public String uuid;
    @SerializedName("uuid_type")
    public int uuidType;

    @SerializedName("google_ad_id")
    public String googleAdId;

    @SerializedName("ogn_status")
    public int ognStatus = 0;
    @SerializedName("ogn_noti_status")
    public int ognNotiStatus = 0;
    @SerializedName("app_noti_status")
    public int appNotiStatus = 0;

    @Override
    public String toString() {
        return super.toString();
    }
}
