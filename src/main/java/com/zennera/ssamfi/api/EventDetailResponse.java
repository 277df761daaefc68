/*
 * Holds one event's detail record. The constructor hands the JSON object to parseJson, and each
 * getter reads one key back through getStringOrEmpty, except the status, which is an int.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 이벤트 상세 정보..
 */

public class EventDetailResponse extends ApiObject {

    public static String eventIdKey = "event_id";
    public static String eventNameKey = "event_name";
    public static String eventStatusKey = "event_status";
    public static String eventStartDateKey = "event_start_date";
    public static String eventEndDateKey = "event_end_date";
    public static String eventImageKey = "event_image";
    public static String eventMessageKey = "event_message";
    public static String resultUrlKey = "evnet_result_url";

    /**
     * Any JSONException from parseJson propagates to the caller, so no reference to a partly
     * parsed object is returned.
     */
    public EventDetailResponse(JSONObject jo) throws JSONException {
        parseJson(jo);
    }

    public String getEventEndDate() {
        return getStringOrEmpty(eventEndDateKey);
    }

    public String getEventMessage() {
        return getStringOrEmpty(eventMessageKey);
    }

    public String getEventId() {
        return getStringOrEmpty(eventIdKey);
    }

    public String getEventImage() {
        return getStringOrEmpty(eventImageKey);
    }

    public String getEventName() {
        return getStringOrEmpty(eventNameKey);
    }

    public String getResultUrl() {
        return getStringOrEmpty(resultUrlKey);
    }

    public String getEventStartDate() {
        return getStringOrEmpty(eventStartDateKey);
    }

    /**
     * A missing status reads as 0; any value that is not an Integer throws ClassCastException.
     */
    public int getEventStatus() {
        Object tmp = get2( eventStatusKey );
        if ( tmp == null ) return 0;
        else return (Integer) tmp;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
