/*
 * Request aimed at one gift: user, service and gift number go into the URL, and the gift id is
 * sent as gift_id. The reply carries no payload. parseResponse only asks parseError, then delivers
 * either that error or a null result.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGiftRequest extends ApiRequest {
    public enum DeleteGiftStatus
    {
        None,
        Result,
        Error,
        Empty
    }

    private String userId;
    private String serviceId;
    private String giftNo;

    public DeleteGiftRequest(Context context, String userId, String serviceId, String giftNo,
                             String giftId) {
        super(context, "DEL_GIFT");
        this.userId = userId;
        this.serviceId = serviceId;
        this.giftNo = giftNo;

        params = new HashMap<>();
        params.put("gift_id",giftId);

    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected String getUrl() {
        // Example: userId u1, serviceId s1 and giftNo 3 give .../reward-gift/u1/s1/3/1; a null
        // field appears as the text null.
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
            // A non-null return means the server reported a failure; null is taken as success.
            ApiException err = ApiRequest.parseError(jsonObject);
            if (err != null) {
                // 이 케이스는 에러가 발생했을경우
                deliverError(err);
            } else {
                // 이 케이스는 성공유무가 필요하고, 성공
                deliverResult(null);
            }
        }
        catch (JSONException ex)
        {
            // Exceptions are wrapped through the message-only constructor, so they carry code -1.
            deliverError(new ApiException(ex.getMessage()));
        }
        catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }
}
