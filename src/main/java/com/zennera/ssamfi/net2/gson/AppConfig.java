/*
 * Gson model of one config entry: an integer type, an update date and a content payload left as a
 * raw JsonObject.
 */
package com.zennera.ssamfi.net2.gson;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class AppConfig {
    @SerializedName("type")
    public int type;
    /**
     * The JSON key is last_at, not updated_date.
     */
    @SerializedName("last_at")
    public String updatedDate = "";
    @SerializedName("content")
    public JsonObject content;

    @Override
    public String toString() {
        return super.toString();
    }
}
