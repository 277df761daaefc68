/*
 * Fetches a page of a user's recommend code and maps the reply to User through the user key. The
 * page number defaults to 0. Errors reach deliverError as ApiException, and parsing failures carry
 * code -1.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendCodeRequest extends ApiRequest {
    public enum RecommendCodeStatus
    {
        None,
        Result,             // 결과 성공
        Error               // API 에러
    }

    private String userId = "";
    private String pageNo = "0";

    static {
        // Registered at class initialization, before parseResponse looks the key up.
        ApiObject.register( "user" , User.class );
    }

    public GetRecommendCodeRequest(Context context, String userId, String pageNo) {
        super(context, "GET_RECOMMEND_CODE");
        this.userId = userId;
        // A null or empty pageNo keeps the default 0, so the page segment is never empty. For
        // example, userId u1 with pageNo null gives .../recommend-code/u1/1/0.
        if ( ( pageNo!=null) && ( !pageNo.isEmpty() ) ) this.pageNo = pageNo;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return "https://api2.service.example/wifi-reward-v2/recommend-code/" + this.userId + "/1/" + this.pageNo;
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
            deliverResult(ApiRequest.parseResult(jsonObject, "user"));

        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
