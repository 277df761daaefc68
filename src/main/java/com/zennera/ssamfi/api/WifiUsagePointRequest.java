/*
 * POSTs accumulated Wi-Fi usage points and returns a WifiUsageInfo, registered under
 * reward_wifi_usage in the static block. Session id, user id, device id and the usage point count
 * form the URL path. Its enqueue differs from the base one only in the queue call, which passes
 * 10000 as the timeout argument.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zennera.ssamfi.network.RequestQueueManager;

/**
 * Wifi 사용 포인트
 **/
public class WifiUsagePointRequest extends ApiRequest {
    private String userId;
    private String sessionId;
    private String deviceId;
    private int usagePoint = 0;

    static {
        ApiObject.register("reward_wifi_usage", WifiUsageInfo.class);
    }

    public WifiUsagePointRequest(Context context, String userId, String deviceId, String sessionId, int usagePoint, Map params) {
        super(context, "GET_REWARD_WIFI_USAGE_POINT");

        this.userId = userId;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.usagePoint = usagePoint;
        this.params = params;
    }

    /**
     * Keeps the base tagging step so cancel still finds this request; only the call that adds it
     * to the queue changes.
     */
    @Override
    public void enqueue(Request<?> request) {
        // enable tag
        request.setTag(tag);

        // enqueue
        RequestQueueManager.getInstance(context).addToRequestQueueWithTimeout(request, 10000);
    }

    /* callback */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // Nonzero res_code values are thrown here and delivered unchanged by the ApiException
            // catch.
            WifiUsageInfo result = parseResult(response, "reward_wifi_usage");

            deliverResult(result);
        } catch (JSONException e) {
            deliverError(new ApiException(e.getMessage()));
        } catch (ApiException e) {
            deliverError(e);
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
        // e.g. session s, user u, device d and 30 points give a path ending in 2/s/u/d/30.
        String url = "https://api2.reward-wifi.example/app-reward-v2/reward-wifiuse-point/2/"
                + sessionId + "/" + userId + "/" + deviceId + "/" + usagePoint;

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
