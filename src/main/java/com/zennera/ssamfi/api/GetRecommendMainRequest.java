/*
 * Fetches the recommend main page for one user and maps the reply to RecommendInfo through the
 * recommend_main key. The caller supplies the parameter map, which is stored by reference and
 * returned unchanged by getParams.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 추천인 메인
public class GetRecommendMainRequest extends ApiRequest {
    public enum RecommendMainStatus
    {
        None,
        Result,             // 결과 성공
        Error               // API 에러
    }

    private String userId = "";
    private String pageNo = "0";

    static {
        ApiObject.register( "recommend_main" , RecommendInfo.class );
    }

    public GetRecommendMainRequest(Context context, String userId, String pageNo, Map<String, Object> params) {
        super(context, "GET_RECOMMEND_MAIN");
        this.userId = userId;
        // Only a non-null, non-empty pageNo replaces the default 0. For example, userId u1 with
        // pageNo 2 gives .../recommend-main/u1/1/2, and with an empty pageNo gives
        // .../recommend-main/u1/1/0.
        if ( ( pageNo!=null) && ( !pageNo.isEmpty() ) ) this.pageNo = pageNo;

        // A null map stays null, and later changes the caller makes to the map are seen by
        // getParams.
        this.params = params;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return "https://api2.service.example/wifi-reward-v2/recommend-main/" + this.userId + "/1/" + this.pageNo;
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
            deliverResult(ApiRequest.parseResult(jsonObject, "recommend_main"));

        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
