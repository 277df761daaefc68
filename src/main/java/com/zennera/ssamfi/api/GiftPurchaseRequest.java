/*
 * POSTs a gift exchange and returns the server's gift object as a GiftResponse, registered under
 * gift in the static block. User id, gift id, point amount and message all go into the URL path,
 * and params becomes the JSON body.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 선물 교환 요청
 */
public class GiftPurchaseRequest extends ApiRequest {
    private String userId;
    private String giftId = "";
    private long points = 0;
    private String message = "";

    public enum GiftPurchaseState {
        None,
        Result,
        Error,
        Empty
    }

    static {
        ApiObject.register("gift", GiftResponse.class);
    }

    public GiftPurchaseRequest(Context context, String userId, String giftId, long points, String message, Map params) {
        super(context, "POST_GIFT_PURCHASE");

        GiftPurchaseState state = GiftPurchaseState.None;
        this.userId = userId;
        this.giftId = giftId;
        this.points = points;
        this.message = message;
        this.params = params;
    }

    /* callback */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // Nonzero res_code values are thrown by parseResult and arrive in the ApiException
            // catch with their code kept.
            GiftResponse result = parseResult(response, "gift");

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
        // Values are joined by plain string concatenation, e.g. points 1500 and message hi give a
        // path ending in 1500/hi.
        String url = "https://api.reward-wifi.example/app-reward/reward-giftchange/4/" + userId + "/" + giftId + "/" + points + "/" + message;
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
