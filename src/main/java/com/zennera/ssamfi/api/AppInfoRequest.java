/*
 * POSTs app info for a pair of ids and returns the result object as an AppInitResponse. The static
 * block registers that class under app_info, and because constructing this class runs the block
 * first, parseResult can build it. Null or empty ids are sent as 0, and the caller's params map
 * becomes the JSON body.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App info request
 */
public class AppInfoRequest extends ApiRequest {
    public static String requestTypeKey = "request_type";
    private String primaryId = "0";
    private String secondaryId = "0";

    static {
        ApiObject.register("app_info", AppInitResponse.class);
    }

    public AppInfoRequest(Context context, String primaryId, String secondaryId, Map<String, Object> params) {
        super(context, "POST_APP_INFO");

        // e.g. primaryId null and secondaryId 7 give a path ending in 7/0, with the secondary id
        // first.
        if ((primaryId != null) && !primaryId.isEmpty()) {
            this.primaryId = primaryId;
        }

        if ((secondaryId != null) && !secondaryId.isEmpty()) {
            this.secondaryId = secondaryId;
        }

        // Stored by reference; a null map makes execute report an error, since the method is POST.
        this.params = params;
    }

    /**
     * callback
     *
     * @param response JSONObject
     */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            AppInitResponse result = parseResult(response, "app_info");

            deliverResult(result);
        } catch (JSONException e) {
            // All three catches end at the error listener, including a ClassCastException from the
            // result type lookup.
            deliverError(new ApiException(e.getMessage()));
        } catch (ApiException e) {
            deliverError(e);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

    /**
     * override methods
     */
    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected String getUrl() {
        String url = "https://api.reward-wifi.example/app/app-infos/v3/" + secondaryId + "/" + primaryId;
        return url;
    }

    /**
     * Returns the same map that will be sent, so changes made before execute alter the body.
     */
    public Map<String, Object> getRequestParams() {
        return params;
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
