/*
 * POSTs a join for one event and participant and reports only success or failure: parseResponse
 * checks res_code through parseError and delivers null on success. Both ids go into the URL path,
 * and params becomes the JSON body.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventJoinRequest extends ApiRequest {
    /* for event join */
    private String eventId;
    private String participantId;
    public enum ResponseState {
        None,
        Result,
        Error,
        Empty
    }

    /**
     * The raw Map is stored unchecked and must not be null, because execute refuses a POST without
     * a body.
     */
    public EventJoinRequest(Context context, String eventId, String participantId, Map params) {
        super(context, "POST_EVENT_JOIN");

        ResponseState state = ResponseState.None;
        this.eventId = eventId;
        this.participantId = participantId;
        this.params = params;
    }

    /* callback */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // No result field is needed; e.g. res_code 0 delivers null to the success listener,
            // and res_code 5 delivers ApiException(5).
            ApiException error = parseError(response);
            if (error != null)
                deliverError(error);
            else
                deliverResult(null);
        } catch (JSONException e) {
            deliverError(new ApiException(e.getMessage()));
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

    /* override methods */
    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected String getUrl() {
        // Ids are concatenated as given, so a null id appears as the text null in the path.
        String url = "https://api.reward-wifi.example/app-event/event-join/" + eventId + "/" + participantId + "/1";
        return url;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected int getMethod() {
        return Method.POST;
    }
}
