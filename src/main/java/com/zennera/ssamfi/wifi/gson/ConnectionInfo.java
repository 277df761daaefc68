/*
 * Gson model of one Wi-Fi connection record; @SerializedName maps the JSON keys, and state and
 * type stay raw ints that the getters turn into ConnectionState and WifiType on each read. Three
 * of the five setters return this for chaining, and setStatus also stamps the status time.
 */
package com.zennera.ssamfi.wifi.gson;

import com.google.gson.annotations.SerializedName;
import com.zennera.ssamfi.wifi.model.ConnectionState;
import com.zennera.ssamfi.wifi.model.WifiType;

public class ConnectionInfo {
    /**
     * Gson uses the no-arg constructor, so these initial values remain for keys missing from the
     * JSON.
     */
    @SerializedName("id")
    private String _id = "";
    @SerializedName("ssid")
    private String _ssid = "";
    @SerializedName("bssid")
    private String _bssid = "";
    @SerializedName("rssi")
    private int _rssi = 0;
    @SerializedName("capabilities")
    private String _capabilities = "";
    @SerializedName("wifi_type")
    private int _type = 0;
    @SerializedName("status")
    private int _status = 0;
    @SerializedName("status_time")
    private long _statusTime = 0;
    @SerializedName("total_data_usage")
    private long _totalDataUsage = 0;

    public ConnectionInfo() {}

    public String getBssid() {
        return _bssid;
    }

    public String getCapabilities() {
        return _capabilities;
    }

    public ConnectionState getStatus() {
        return ConnectionState.fromCode(_status);
    }

    public long getStatusTime() {
        return _statusTime;
    }

    public String getId() {
        return _id;
    }

    public int getRssi() {
        return _rssi;
    }

    public String getSsid() {
        return _ssid;
    }

    public long getTotalDataUsage() {
        return _totalDataUsage;
    }

    public WifiType getType() {
        return WifiType.fromCode(_type);
    }

    public ConnectionInfo setCapabilities(String capabilities) {
        _capabilities = capabilities;
        return this;
    }

    /**
     * Stamps the current wall-clock time in milliseconds, so after this call getStatusTime
     * reflects the last setStatus, not the JSON value.
     */
    public void setStatus(int status) {
        _status = status;
        _statusTime = System.currentTimeMillis();
    }

    public ConnectionInfo setRssi(int rssi) {
        _rssi = rssi;
        return this;
    }

    public void setTotalDataUsage(long totalDataUsage) {
        _totalDataUsage = totalDataUsage;
    }

    /**
     * Stores the raw code; getType converts it on each read.
     */
    public ConnectionInfo setType(int type) {
        _type = type;
        return this;
    }

    @Override
    public String toString() {
        // Returns Object's default class-and-hash form, so no field values appear in logs.
        return super.toString();
    }

    /**
     * Sets only the three identifiers; the other fields keep their defaults.
     */
    public ConnectionInfo(String id, String ssid, String bssid) {
        _id = id;
        _ssid = ssid;
        _bssid = bssid;
    }
}
