/*
 * One waterfall entry, parsed from a JSON object in the server response. Its id is mapped to a
 * MediationType, and its other fields do not change after construction.
 */
package com.altelin.exelbid.lib.ads.mediation;

import org.json.JSONObject;

public class MediationInfo {
    private int index, debug;
    private String id, unitId, adId;
    private boolean logging;
    public MediationType type;

    public MediationInfo(JSONObject json) {
        // Missing int keys default to 0 and is_logging defaults to false, so an entry with no
        // index is sorted as index 0.
        index = json.optInt("index");
        id = json.optString("id");
        type = MediationType.getMediationType(id);
        unitId = json.optString("unit_id");
        adId = json.optString("ad_id");
        logging = json.optBoolean("is_logging");
        debug = json.optInt("debug");
    }

    public String getAdId() {
        return adId;
    }

    public int getDebug() {
        return debug;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isLogging() {
        return logging;
    }
}
