/*
 * POSTs a star rating for one shop and reports only success or failure. This class builds its own
 * params map in the constructor from the user id and star value, so the POST body is never null.
 * The shop id goes into the URL path.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopReviewRequest extends ApiRequest {
    protected String shopId = "";

    /**
     * constructor
     *
     * @param context  Context
     * @param userId   String
     * @param shopId   String
     * @param shopStar 매장 평점
     */
    public ShopReviewRequest(Context context, String userId, String shopId, int shopStar) {
        super(context, "POST_SHOP_REVIEW");

        this.shopId = shopId;
        // A fresh map is made on each construction, e.g. user u1 and star 4 send a body with
        // user_id u1 and shop_star 4.
        params = new HashMap<>();
        params.put("user_id", userId);
        params.put("shop_star", shopStar);
    }

    /* Callbacks */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // Only res_code is checked; success delivers null.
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

    /* 오버라이드 메서드 */
    @Override
    protected String getUrl() {
        String url = "https://api.reward-wifi.example/app/shops/" + shopId + "/star";
        return url;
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
    protected int getMethod() {
        return Method.POST;
    }

}
