/*
 * POSTs a referral code for a sender and reports only success or failure through res_code. The
 * sender id, or 0 when it is null or empty, ends the URL path, and params becomes the JSON body.
 * The public key constants name fields a caller can put in that map.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCodeRequest extends ApiRequest {
    public static String senderInviteCodeKey = "sender_invite_code"; // 추천인 코드
    public static String receiverIdKey = "receiver_id";
    public static String receiverInviteCodeKey = "receiver_invite_code";
    public static String recommendTypeKey = "recommend_type";
    private String senderId = "0";

    public RecommendCodeRequest(Context context, String senderId, Map params) {
        super(context, "POST_RECOMMEND_CODE");

        // e.g. an empty senderId gives a path ending in /1/0.
        if ((senderId != null) && !senderId.isEmpty()) {
            this.senderId = senderId;
        }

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
            // No result field is needed; res_code 0 delivers null to the success listener.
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
        String url = "https://api2.reward-wifi.example/app-reward-v2/recommend-send/1/" + senderId;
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
