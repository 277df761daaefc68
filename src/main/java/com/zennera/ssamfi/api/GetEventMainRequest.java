/*
 * Fetches the event main screen for one user and service. The URL carries both ids, and
 * parseResponse maps the reply to EventMainResponse through the event_main key. Every failure
 * reaches deliverError as an ApiException.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEventMainRequest extends ApiRequest {
    public enum EventMainStatus
    {
        None,
        ResultSuccess,          // 결과 성공
        Error,                  // API 에러
        ResultEmpty             // 결과가 비어 있음
    }

    private String userId;
    private String serviceId;

    static {
        // event_main <= 이것으로만 매핑한다.
        ApiObject.register( "event_main" , EventMainResponse.class );
    }

    public GetEventMainRequest(Context context, String userId,
                              String serviceId) {
        super(context, "GET_EVENT_MAIN");
        this.userId = userId;
        this.serviceId = serviceId;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // Example: userId u1 and serviceId s1 give .../event-main/u1/s1/1.
        return "https://api.service.example/wifi-event/event-main/" + this.userId + "/" +  this.serviceId + "/1";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {

        try {
            // The key was registered in the static block, which runs at class initialization,
            // before any instance exists.
            deliverResult(ApiRequest.parseResult(jsonObject, "event_main"));

        } catch (JSONException ex) {
            // Parsing errors are rewrapped with code -1; an ApiException from parseResult passes
            // through with its own code.
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
