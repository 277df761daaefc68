/*
 * Exposes an event-main payload as a notice string and an events array; getEvents returns null
 * when the key is absent.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;

public class EventMainResponse extends ApiObject {

    public static String noticeKey = "notice";
    public static String eventsKey = "events";

    public String getNotice() {
        return getStringOrEmpty(noticeKey);
    }

    public JSONArray getEvents() {
        Object obj = get2(eventsKey);
        if ( obj == null ) return null;
        else return (JSONArray) obj;
    }

}
