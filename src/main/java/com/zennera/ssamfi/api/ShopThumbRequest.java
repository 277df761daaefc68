/*
 * GETs a shop's summary and returns it as a ShopSummary, registered under shop_thumb in the static
 * block. No params are sent, so the URL gets no query string and the request has no body.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopThumbRequest extends ApiRequest {
    protected String shopId = "";

    static {
        ApiObject.register("shop_thumb", ShopSummary.class);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param shopId  String
     */
    public ShopThumbRequest(Context context, String shopId) {
        super(context, "GET_SHOP_THUMB");

        this.shopId = shopId;
    }

    /* Callbacks */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // Nonzero res_code values are thrown by parseResult and delivered as that same
            // ApiException.
            ShopSummary summary = parseResult(response, "shop_thumb");

            deliverResult(summary);
        } catch (JSONException e) {
            deliverError(new ApiException(e.getMessage()));
        } catch (ApiException e) {
            deliverError(e);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

    /* 오버라이드 메서드 */
    @Override
    protected String getUrl() {
        String url = "https://api.reward-wifi.example/app/shops/thumb/" + shopId + "/1";
        return url;
    }

    @Override
    protected Map<String, Object> getParams() {
        // With null params, execute adds no query string; its null-body check covers only POST and
        // PUT, so this GET still goes out.
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected int getMethod() {
        return Method.GET;
    }

}
