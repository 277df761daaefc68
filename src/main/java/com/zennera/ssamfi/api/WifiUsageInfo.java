/*
 * Reads the Wi-Fi usage reward result: the reward units and the maximum and today's points as
 * ints, and the end time, info message, share image URL and notice as strings. The no-argument
 * constructor lets ApiObject.create build it once it is registered, and the JSON constructor fills
 * it directly.
 */
package com.zennera.ssamfi.api;

import org.json.JSONObject;

public class WifiUsageInfo extends ApiObject{

    public WifiUsageInfo() {
    }

    public int getDataRewardUnit() {
        Object value = get2("data_reward_unit");
        // An absent key gives 0; a present value must be an Integer for the unboxing cast.
        return (value == null) ? 0 : (int) value;
    }

    public int getMaxRewardPoint() {
        Object value = get2("max_reward_point");
        return (value == null) ? 0 : (int) value;
    }

    public String getExtendRewardEndAt() {
        return getStringOrEmpty("extend_reward_end_at");
    }

    public String getInfoMessage() {
        return getStringOrEmpty("info_message");
    }

    public String getKakaoShareImageUrl() {
        return getStringOrEmpty("kakao_share_image_url");
    }

    public String getNotice() {
        return getStringOrEmpty("notice");
    }

    public int getPointRewardUnit() {
        Object value = get2("point_reward_unit");
        return (value == null) ? 0 : (int) value;
    }

    public int getTodayRewardPoint() {
        Object value = get2("today_reward_point");
        return (value == null) ? 0 : (int) value;
    }

    public WifiUsageInfo(JSONObject json) throws Exception {
        parseJson(json);
    }

}
