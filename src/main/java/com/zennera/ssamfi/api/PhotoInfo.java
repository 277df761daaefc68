/*
 * Holds one photo record whose only read field is the image string, empty when absent; it can be
 * built empty or filled from a JSONObject.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

// 포토 오브젝트
public class PhotoInfo extends ApiObject {
    public static String imageKey = "image";

    /**
     * constructor
     *
     * @param json JSONObject
     * @throws JSONException
     */
    public PhotoInfo(JSONObject json) throws JSONException {
        // A null json leaves the object empty instead of throwing.
        parseJson(json);
    }

    public PhotoInfo() {
    }

    public String getImage() {
        return getStringOrEmpty(imageKey);
    }

    @Override
    public String toString() {
        return "FreeFiPhotoObject{" +
                "image='" + getImage() + '\'' +
                '}';
    }
}
