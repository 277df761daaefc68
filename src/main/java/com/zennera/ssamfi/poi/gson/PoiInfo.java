package com.zennera.ssamfi.poi.gson;

import com.google.gson.annotations.SerializedName;
import com.zennera.ssamfi.poi.status.PoiStatus;

import java.util.List;

public class PoiInfo {
    @SerializedName("created_time")
    private long _createdTime;

    @SerializedName("location_info")
    private LocationInfo _locationInfo;

    @SerializedName("poi_id")
    private String _poiId;

    @SerializedName("scan_list")
    private List<PoiWifiInfo> _poiWifiInfos;

    @SerializedName("stay_interval_time")
    private long _stayIntervalTime;

    /**
     * Kept as a raw int code so the JSON holds a number. getPoiStatus converts it.
     */
    @SerializedName("poi_status")
    private int _poiStatus;

    public PoiInfo() {
        // New objects start as Move. Gson uses this no-arg constructor, so JSON lacking poi_status
        // also yields Move.
        this._poiStatus = PoiStatus.Move.getCode();
    }

    public long getCreatedTime() {
        return _createdTime;
    }

    /**
     * 현재 POI 정보의 LocationInfo 를 던져줍니다
     */
    public LocationInfo getLocationInfo() {
        return _locationInfo;
    }

    public String getPoiId() {
        return _poiId;
    }

    /**
     * 현재 POI 정보의 상태를 던져줍니다
     */
    public PoiStatus getPoiStatus() {
        return PoiStatus.fromCode(_poiStatus);
    }

    /**
     * 현재 POI 정보의 Wifi List 정보를 던져줍니다
     */
    public List<PoiWifiInfo> getPoiWifiInfos() {
        // Returns the stored list itself, or null if it was never set.
        return _poiWifiInfos;
    }

    public long getStayIntervalTime() {
        return _stayIntervalTime;
    }

    /**
     * POI가 생성된 시간을 셋팅합니다
     * @return 자체 객체를 리턴합니다 method chaining 용도
     */
    public PoiInfo setCreatedTime(long createdTime) {
        this._createdTime = createdTime;
        return this;
    }

    /**
     * 이 POI에서 측정이 수행된 LocationInfo 객체를 셋팅합니다
     */
    public PoiInfo setLocationInfo(LocationInfo info) {
        this._locationInfo = info;
        return this;
    }

    /**
     * 현재 POI에서 측정된 정보의 id 입니다.
     */
    public PoiInfo setPoiId(String poiId) {
        this._poiId = poiId;
        return this;
    }

    /**
     * 현재 POI 정보의 상태를 설정합니다.
     */
    public PoiInfo setPoiStatus(int poiStatus) {
        // The value is stored unchecked. A code outside 1..5 reads back as Move.
        this._poiStatus = poiStatus;
        return this;
    }

    /**
     * 이 POI에서 측정된 Wifi 정보들의 List 입니다.
     */
    public PoiInfo setPoiWifiInfos(List<PoiWifiInfo> poiWifiInfos) {
        this._poiWifiInfos = poiWifiInfos;
        return this;
    }

    public PoiInfo setStayIntervalTime(long stayIntervalTime) {
        this._stayIntervalTime = stayIntervalTime;
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
