/*
 * Fetches a page of WiFi-usage reward data for one user and service and maps the reply to
 * WifiUsageInfo through the reward_wifi_usage key. The caller's parameter map is stored and
 * returned as given.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardWifiUsageRequest extends ApiRequest {

    private String userId;
    private String serviceId;
    private String pageNo;

    static {
        ApiObject.register( "reward_wifi_usage" , WifiUsageInfo.class );
    }

    public GetRewardWifiUsageRequest(Context context, String userId, String serviceId, String pageNo, Map<String, Object> params) {
        super(context, "GET_REWARD_WIFI_USAGE_MAIN");
        this.userId = userId;
        this.serviceId = serviceId;
        this.pageNo = pageNo;

        this.params = params;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // The fixed 1 comes before the ids. For example, userId u1, serviceId s1 and pageNo 2 give
        // .../reward-wifiuse-main/1/u1/s1/2. pageNo is used as given, so null yields the text
        // null.
        return "https://api2.service.example/wifi-reward-v2/reward-wifiuse-main/" + "1" + "/" + this.userId  + "/" + this.serviceId +"/" + pageNo;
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
            deliverResult(ApiRequest.parseResult(jsonObject, "reward_wifi_usage"));

        } catch (JSONException ex) {
            // Non-API failures get code -1; an ApiException keeps its code.
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}
