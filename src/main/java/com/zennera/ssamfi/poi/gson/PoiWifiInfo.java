/*
 * Carries one access point from a scan (SSID, BSSID, signal strength, frequency) as a serializable
 * Gson-mapped object, with chaining setters and a comparator that puts the strongest signal first.
 */
package com.zennera.ssamfi.poi.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class PoiWifiInfo implements Serializable {
    @SerializedName("ssid")
    private String _ssid;

    @SerializedName("bssid")
    private String _bssid;

    @SerializedName("rssi")
    private int _rssi;

    @SerializedName("frequency")
    private int _frequency;

    /**
     * Starts with empty names and a signal of 0; frequency keeps the int default of 0.
     */
    public PoiWifiInfo() {
        _ssid = "";
        _bssid = "";
        _rssi = 0;
    }

    public String getBssid() {
        return _bssid;
    }

    public int getRssi() {
        return _rssi;
    }

    public PoiWifiInfo setBssid(String bssid) {
        this._bssid = bssid;
        return this;
    }

    public PoiWifiInfo setFrequency(int frequency) {
        this._frequency = frequency;
        return this;
    }

    public PoiWifiInfo setRssi(int rssi) {
        this._rssi = rssi;
        return this;
    }

    public PoiWifiInfo setSsid(String ssid) {
        this._ssid = ssid;
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Orders by descending signal, so -50 sorts before -70 and equal signals compare as 0.
     */
    public static final Comparator<PoiWifiInfo> RSSI_ORDER = new Comparator<PoiWifiInfo>() {
        @Override
        public int compare(PoiWifiInfo o1, PoiWifiInfo o2) {
            if (o1.getRssi() > o2.getRssi())
                return -1;
            return o1.getRssi() < o2.getRssi() ? 1 : 0;
        }
    };
}
