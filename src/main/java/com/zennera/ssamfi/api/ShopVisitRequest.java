/*
 * POSTs a shop visit for points and returns an ItemThumbInfo, registered under item_thumb in the
 * static block. visitType picks the endpoint: 2 uses the POI visit path, and any other value uses
 * the regular visit path. Shop id, user id and visit token follow in the path either way. Each
 * failure is printed to the stack trace before it reaches the error listener.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 매장 방문 포인트 요청 클래스
 */
public class ShopVisitRequest extends ApiRequest {

    /**
     * Read only in getUrl, where it is compared with 2.
     */
    private int visitType;
    private String shopId = null;
    private String userId = null;
    private String visitToken = null;

    static {
        ApiObject.register("item_thumb", ItemThumbInfo.class);
    }

    /**
     * constructor
     *
     * @param visitType 2 이면 POI 방문, 그 외는 일반 방문
     */
    public ShopVisitRequest(Context context, int visitType, String shopId, String userId, String visitToken, Map<String, Object> params) {
        super(context, "POST_SHOP_VISIT");

        this.visitType = visitType;
        this.shopId = shopId;
        this.userId = userId;
        this.visitToken = visitToken;
        this.params = params;
    }

    /* callback */
    @Override
    protected void parseResponse(JSONObject response) {
        try {
            // Nonzero res_code values arrive in the ApiException catch as thrown by parseResult.
            ItemThumbInfo result = parseResult(response, "item_thumb");

            deliverResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
            deliverError(new ApiException(e.getMessage()));
        } catch (ApiException e) {
            e.printStackTrace();
            deliverError(e);
        } catch (Exception e) {
            e.printStackTrace();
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
        String url;

        // visitType 2: POI 방문
        if (visitType == 2) {
            // e.g. visitType 2, shop s1, user u1 and token t give a path ending in
            // reward-visit-poi/s1/u1/t; visitType 0 or 1 gives the same tail after reward-visit.
            url = "https://api.reward-wifi.example/app-reward/reward-visit-poi/" + shopId + "/" + userId + "/" + visitToken;
        } else {
            url = "https://api.reward-wifi.example/app-reward/reward-visit/" + shopId + "/" + userId + "/" + visitToken;
        }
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
