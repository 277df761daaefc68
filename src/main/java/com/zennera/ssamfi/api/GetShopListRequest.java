/*
 * Requests the shop list at one fixed URL, using filters the caller supplies, and maps the reply
 * to ShopListModel through the shop_list key.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShopListRequest extends ApiRequest {

    static {
        ApiObject.register( "shop_list" , ShopListModel.class );
    }

    public GetShopListRequest(Context context, Map<String, Object> params) {
        super(context, "GET_SHOP_LIST");

        // Writes ver 130 into the caller's own map before storing it, replacing any ver already
        // there. The caller sees the added entry, and a null map throws NullPointerException here.
        params.put("ver", 130);
        this.params = params;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return "https://api.service.example/wifi/shops/list/1";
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

            // ApiException passes through with its code; JSONException and others are rewrapped
            // with code -1.
            deliverResult(ApiRequest.parseResult(jsonObject, "shop_list"));
        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException ex){
            deliverError(ex);
        }catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
