/*
 * Parses an event-reward reply in its constructor. It exposes the reward message as a string and
 * the event status as an int, 0 when absent.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRewardResponse extends ApiObject {

    public static String eventStatusKey = "event_status";
    public static String rewardMessageKey = "reward_message";

    public EventRewardResponse(JSONObject jo) throws JSONException {
        parseJson(jo);
    }

    public String getRewardMessage()
    {
        return getStringOrEmpty(rewardMessageKey);
    }

    public int getEventStatus()
    {
        Object tmp = get2( eventStatusKey );
        if ( tmp == null ) return 0;
        else return (Integer) tmp;
    }

}
