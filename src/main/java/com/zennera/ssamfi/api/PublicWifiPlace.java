/*
 * Holds one public Wi-Fi place parsed from a JSONObject: index, name, address, status, coordinates
 * and a provision string. Missing strings read as empty, a missing index as 0, a missing status as
 * -1 and missing coordinates as 0.0. toString formats them all on one line.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for public wifi place
 */
public class PublicWifiPlace extends ApiObject {
    public static String indexKey = "pb_idx"; // POI index
    public static String nameKey = "pb_name"; // POI name
    public static String addressKey = "pb_address"; // POI street address
    public static String statusKey = "pb_status"; // POI status
    public static String latitudeKey = "pb_latitude"; //POI latitude
    public static String longitudeKey = "pb_longitude";  // POI longitude
    public static String provisionKey = "pb_provision";

    /**
     * constructor
     *
     * @param json JSONObject
     * @throws JSONException
     */
    public PublicWifiPlace(JSONObject json) throws JSONException {
        parseJson(json);
    }

    public int getIndex() {
        Object value = get2(indexKey);
        return (value == null) ? 0 : (int) value;
    }

    public String getName() {
        return getStringOrEmpty(nameKey);
    }

    public String getAddress() {
        return getStringOrEmpty(addressKey);
    }

    public int getStatus() {
        Object value = get2(statusKey);
        // Returns -1 when the key is absent, so a missing status differs from a stored 0.
        return (value == null) ? -1 : (int) value;
    }

    public double getLatitude() {
        Object value = get2(latitudeKey);
        // The stored value must be a Double for this cast; any other number type throws
        // ClassCastException.
        return (value == null) ? 0.0 : (double) value;
    }

    public double getLongitude() {
        Object value = get2(longitudeKey);
        return (value == null) ? 0.0 : (double) value;
    }

    public String getProvision() {
        return getStringOrEmpty(provisionKey);
    }

    @Override
    public String toString() {
        String str = "idx:%d, name:%s, address:%s, status:%d, lat:%s, lng:%s, prov:%s";
        int idx = getIndex();
        String name = getName();
        String address = getAddress();
        int status = getStatus();
        // Converted with String.valueOf for %s, so e.g. 37.5665 prints as 37.5665 where %f would
        // give 37.566500.
        String latitude = String.valueOf(getLatitude());
        String longitude = String.valueOf(getLongitude());
        String provision = getProvision();
        str = String.format(str, idx, name, address, status, latitude, longitude, provision);
        return str;
    }
}
