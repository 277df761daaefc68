/*
 * Fetches point history for one user and service from a given offset and maps the reply to
 * PointInfo through the point_history key. This class never assigns params, so getParams returns
 * whatever the ApiRequest base holds.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPointHistoryRequest extends ApiRequest {
    public enum PointHistoryStatus
    {
        None,
        Result,
        Error,
        Empty
    }

    private String userId = null;
    private String serviceId = null;
    private int offset = 0;

    static {
        // point_history <= 이것으로만 매핑한다.
        ApiObject.register( "point_history" , PointInfo.class );
    }

    public GetPointHistoryRequest(Context context, String userId, String serviceId, int offset) {
        super(context, "GET_POINT_HISTORY");
        this.serviceId = serviceId;
        this.userId = userId;
        this.offset = offset;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // Example: userId u1, serviceId s1 and offset 20 give .../reward-history/u1/s1/2/20; the
        // int offset is appended as decimal text.
        return "https://api.service.example/wifi-reward/reward-history/" + this.userId + "/" + this.serviceId + "/2/" + this.offset;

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
            deliverResult(ApiRequest.parseResult(jsonObject, "point_history"));

        } catch (JSONException ex) {

            // JSONException and other exceptions are rewrapped with code -1, while an ApiException
            // from parseResult keeps its code.
            deliverError(new ApiException(ex.getMessage()));

        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));      //에러 메세지의 파라미터는 String이어야 하므로 getMessage 붙임
        }
    }

}
