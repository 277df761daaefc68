/*
 * Fetches the reward main screen for one user and maps the reply to RewardInfo through the
 * reward_main key. The parameters come from the caller and are returned as given.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardMainRequest extends ApiRequest {
    public enum RewardMainStatus
    {
        None,
        Result,             // 결과 성공
        Error               // API 에러
    }

    private String userId = "";

    static {
        ApiObject.register( "reward_main" , RewardInfo.class );
    }

    public GetRewardMainRequest(Context context, String userId, Map<String, Object> params) {
        super(context, "GET_REWARD_MAIN");
        this.userId = userId;

        this.params = params;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // Example: userId u1 gives .../reward-main/u1/3; the trailing 3 is a fixed segment, not
        // taken from any argument.
        return "https://api.service.example/wifi-reward/reward-main/" + this.userId + "/" + "3";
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
            // An ApiException from parseResult is delivered with its own code; any other exception
            // becomes one with code -1.
            deliverResult(ApiRequest.parseResult(jsonObject, "reward_main"));

        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
