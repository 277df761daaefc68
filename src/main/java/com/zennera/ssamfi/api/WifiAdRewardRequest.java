/*
 * POSTs a reward claim for a Wi-Fi ad and reports only success or failure through res_code. User
 * id, ad id and the point amount go into the URL path, with a fixed 1 between ad id and points,
 * and params becomes the JSON body.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 와이파이 광고 보상 요청
 */
public class WifiAdRewardRequest extends ApiRequest {
    protected String userId = "";
    protected String adId = "";
    protected long adPoint = 0;

    public WifiAdRewardRequest(Context context, String userId, String adId, long adPoint, Map params) {
        super(context, "POST_REWARD_WIFI_AD");

        this.userId = userId;
        this.adId = adId;
        this.adPoint = adPoint;
        this.params = params;
    }

    /* callback */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // Success delivers null; a nonzero res_code delivers the ApiException from parseError.
            ApiException error = parseError(response);
            if (error != null) {
                deliverError(error);
            } else {
                deliverResult(null);
            }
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
        // e.g. user u1, ad a9 and point 50 give a path ending in u1/a9/1/50.
        String url = "https://api2.reward-wifi.example/app-reward-d2/reward-wifi-ad/"
                + userId + "/" + adId + "/1/" + adPoint;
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
