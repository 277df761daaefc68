/*
 * Gson model for one telecom Wi-Fi entry, with public fields read directly and JSON keys set by
 * @SerializedName.
 */
package com.zennera.ssamfi.wifi.gson;

import com.google.gson.annotations.SerializedName;

public class TelecomWifi {
    @SerializedName("idx")
    public int idx = 0;

    @SerializedName("ssid")
    public String ssid = "";

    @SerializedName("operator")
    public String operator = "";

    /**
     * The JSON key last_at maps to updatedDate, kept as a string without parsing.
     */
    @SerializedName("last_at")
    public String updatedDate = "";

    public TelecomWifi() {}

    @Override
    public String toString() {
        return super.toString();
    }

    public TelecomWifi(int idx, String ssid, String operator, String updatedDate) {
        this.idx = idx;
        this.ssid = ssid;
        this.operator = operator;
        this.updatedDate = updatedDate;
    }
}
