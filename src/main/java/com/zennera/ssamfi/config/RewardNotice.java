/*
 * Extends NotificationOptions with reward-specific keys: merge and title status flags, plus four
 * open and close content titles. Its applyJson reads these six keys first, using 0 or an empty
 * string when a key is missing. It then calls super.applyJson on the same object, so the shared
 * notification fields are applied afterwards.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import org.json.JSONObject;

public class RewardNotice extends NotificationOptions {

    public static String rewardMergeStatusKey = "reward_merge_status";

    public static String rewardTitleStatusKey = "reward_title_status";

    public static String close1ContentTitleKey = "close1_content_title";

    public static String close2ContentTitleKey = "close2_content_title";

    public static String open1ContentTitleKey = "open1_content_title";

    public static String open2ContentTitleKey = "open2_content_title";

    public RewardNotice(Context context) {
        super(context);
    }

    /**
     * A null json skips both the reward keys and the base fields. The return value is this typed
     * as NotificationOptions, so callers need a cast to chain the RewardNotice setters.
     */
    @Override
    public NotificationOptions applyJson(JSONObject json) throws Exception {
        if (null != json) {
            this.setRewardMergeStatus(json.optInt(rewardMergeStatusKey, 0));

            this.setRewardTitleStatus(json.optInt(rewardTitleStatusKey, 0));

            this.setClose1ContentTitle(json.optString(close1ContentTitleKey, ""));

            this.setClose2ContentTitle(json.optString(close2ContentTitleKey, ""));

            this.setOpen1ContentTitle(json.optString(open1ContentTitleKey, ""));

            this.setOpen2ContentTitle(json.optString(open2ContentTitleKey, ""));

            // Runs last, so the base keys are read from the same object only after every
            // reward-specific setter has been called.
            super.applyJson(json);
        }

        return this;
    }

    public RewardNotice setClose1ContentTitle(String close1ContentTitle) {

        return this;
    }

    public RewardNotice setClose2ContentTitle(String close2ContentTitle) {

        return this;
    }

    public RewardNotice setOpen1ContentTitle(String open1ContentTitle) {

        return this;
    }

    public RewardNotice setOpen2ContentTitle(String open2ContentTitle) {

        return this;
    }

    public RewardNotice setRewardMergeStatus(int rewardMergeStatus) {

        return this;
    }

    public RewardNotice setRewardTitleStatus(int rewardTitleStatus) {

        return this;
    }

    @Override
    public String toString() {
        return "";
    }
}
