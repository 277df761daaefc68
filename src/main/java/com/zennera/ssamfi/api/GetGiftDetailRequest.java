/*
 * Loads one gift's details. User, service and gift number go into the URL, the gift id is sent as
 * gift_id, and the reply is mapped to GiftResponse under the gift key. It builds the same URL as
 * DeleteGiftRequest; the two differ in method code and in how the reply is parsed.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftDetailRequest extends ApiRequest {
    public enum GiftDetailStatus
    {
        None,
        ResultSuccess,          // 결과 성공
        ResultError01,          // 필수 값 입력이 없어서 발생한 경우
        Error,                  // API 에러
    }

    private String userId;
    private String serviceId;
    private String giftNo;

    static {
        // Runs once at class initialization, so the gift mapping exists before parseResponse calls
        // parseResult.
        ApiObject.register( "gift" , GiftResponse.class );
    }

    public GetGiftDetailRequest(Context context, String userId, String serviceId, String giftNo,
                                String giftId) {
        super(context, "GET_GIFT_DETAIL");
        this.userId = userId;
        this.serviceId = serviceId;
        this.giftNo = giftNo;

        params = new HashMap<>();
        params.put("gift_id",giftId);
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return "https://api.service.example/wifi-reward/reward-gift/" + this.userId + "/" + this.serviceId + "/" + this.giftNo + "/1";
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
            deliverResult(ApiRequest.parseResult(jsonObject, "gift"));

        } catch (JSONException ex) {
            // Non-API failures are rewrapped with code -1, while an ApiException keeps its code.
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
