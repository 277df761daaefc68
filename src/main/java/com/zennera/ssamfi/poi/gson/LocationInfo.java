/*
 * Holds a scan position's accuracy, coordinates, provider and time as a Gson-mapped object whose
 * setters each return the same instance for chaining; only latitude and longitude can be read
 * back.
 */
package com.zennera.ssamfi.poi.gson;

import com.google.gson.annotations.SerializedName;

/**
 * POI의 스캔 위치 정보를 다루는 클래스
 */
public class LocationInfo {
    /**
     * The annotation values are the JSON keys Gson reads and writes, so renaming a field does not
     * change the format.
     */
    @SerializedName("accuracy")
    private float _accuracy;

    @SerializedName("latitude")
    private double _latitude;

    @SerializedName("longitude")
    private double _longitude;

    @SerializedName("provider")
    private String _provider;

    @SerializedName("time")
    private long _time;

    public double getLatitude() {
        return this._latitude;
    }

    public double getLongitude() {
        return this._longitude;
    }

    /**
     * 해당 위치의 정확도를 설정합니다.
     */
    public LocationInfo setAccuracy(float accuracy) {
        this._accuracy = accuracy;
        return this;
    }

    public LocationInfo setLatitude(double latitude) {
        this._latitude = latitude;
        return this;
    }

    public LocationInfo setLongitude(double longitude) {
        this._longitude = longitude;
        return this;
    }

    public LocationInfo setProvider(String provider) {
        this._provider = provider;
        return this;
    }

    public LocationInfo setTime(long time) {
        this._time = time;
        return this;
    }

    /**
     * Returns Object's default text, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
