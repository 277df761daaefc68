/*
 * Loads one shop's detail by shop id and region id, both placed in the URL, and maps the reply to
 * ShopDetail through the shop2 key. It sends no parameters: getParams returns null rather than the
 * inherited map.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShopDetailRequest extends ApiRequest {
    /**
     * Private, so code outside this class cannot refer to these states.
     */
    private enum ShopDetailStatus
    {
        Empty,          // shop_list 가 없을 경우
        Result,         // 결과값
        Error,          // 에러
        None            // 기본값
    }

    protected String shopId = "";           // 찾고자 하는 shop_id
    protected String regionId = "";         // 주변 shop_id 리스트의 shop_region_id

    static {
        ApiObject.register( "shop2" , ShopDetail.class );
    }

    public GetShopDetailRequest(Context context, String shopId, String shopRegionId) {
        super(context, "GET_SHOP_DETAIL");

        this.shopId = shopId;
        this.regionId = shopRegionId;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // Example: shopId 10 and regionId 7 give .../shops/detail/10/7/1.
        return "https://api.service.example/wifi/shops/detail/" + this.shopId + "/" + this.regionId + "/1";
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {

        try {
            // An ApiException keeps its code; other failures are rewrapped with code -1.
            deliverResult(ApiRequest.parseResult(jsonObject, "shop2"));

        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }

    }

}
