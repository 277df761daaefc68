/*
 * Wraps a record made of an int type, a JSON content object and a last_at string. A missing type
 * reads as 0 and missing content as null. The JSON constructor parses through parseJson and lets
 * JSONException propagate.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedContentResponse extends ApiObject {
    public static String typeKey = "type";
    public static String contentKey = "content";
    public static String lastAtKey = "last_at";

    public TypedContentResponse() {}

    public JSONObject getContent() {
        Object tmp = get2( contentKey );
        if ( tmp == null ) return null;
        else return (JSONObject) tmp;
    }

    public int getType() {
        Object tmp = get2( typeKey );
        if ( tmp == null ) return 0;
        else return (Integer) tmp;
    }

    public String getLastAt() {
        return getStringOrEmpty( lastAtKey );
    }

    public TypedContentResponse(JSONObject jo) throws JSONException {
        parseJson(jo);
    }

    @Override
    public String toString() {
        return "";
    }
}
