/*
 * Serves friend-recommendation texts from a server JSON object, falling back to bundled string
 * resources. RecommendMessages holds the top-level object, and its setData passes the
 * recommend_code sub-object on to a nested CodeMessages, so one call updates both. Most getters
 * read their key with optString and a null default, and return the resource string when the result
 * is null or empty. getNotice, getDefaultConfirm and getReceiveConfirm have no fallback and return
 * null when data or the key is absent. Both classes resolve their resources through the Context
 * given at construction.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import com.zennera.wifi.R;

import org.json.JSONObject;

/**
 * 친구 추천 설정
 *
 */
public class RecommendMessages {

    /**
     * Wraps the recommend_code object. Until setData is called, data is null and every getter that
     * has a fallback returns its resource string.
     */
    public static class CodeMessages {

        public Context context = null;

        public static String defaultConfirmKey = "default_confirm";

        public static String receiveConfirmKey = "receive_confirm";

        public static String desc01Key = "desc01";

        public static String desc02Key = "desc02";

        public static String desc03Key = "desc03";

        public static String desc04Key = "desc04";

        public static String value02Key = "value02";

        public static String value03Key = "value03";

        public static String warning02Key = "warning02";

        public static String warning03Key = "warning03";

        public static String warning04Key = "warning04";

        public static String invalidValueKey = "invalid_value";

        /**
         * The getters read this field on every call, so a new object set here takes effect at once
         * without any cached copies.
         */
        public JSONObject data = null;

        public CodeMessages(Context context) {
            this.context = context;
        }

        /**
         * Has no resource fallback. Returns null when data is unset or the key is missing, and
         * returns an empty string if the key is present but empty, so callers must handle both.
         */
        public String getDefaultConfirm() {
            if (null != data) {
                return this.data.optString(defaultConfirmKey, null);
            }

            return null;
        }

        /**
         * Example: data {"desc01":""} makes optString return an empty string, which fails the
         * isEmpty check, so the friend_recommend_code_desc01 resource is returned.
         */
        public String getDesc01() {
            String desc01 = null;

            if (null != this.data) {
                desc01 = this.data.optString(desc01Key, null);
            }

            if (null == desc01 || desc01.isEmpty()) {
                desc01 = context.getString(R.string.friend_recommend_code_desc01);
            }

            return desc01;
        }

        public String getDesc02() {
            String desc02 = null;

            if (null != this.data) {
                desc02 = this.data.optString(desc02Key, null);
            }

            if (null == desc02 || desc02.isEmpty()) {
                desc02 = this.context.getString(R.string.friend_recommend_code_desc02);
            }

            return desc02;
        }

        public String getDesc03() {
            String desc03 = null;

            if (null != this.data) {
                desc03 = this.data.optString(desc03Key, null);
            }

            if (null == desc03 || desc03.isEmpty()) {
                desc03 = this.context.getString(R.string.friend_recommend_code_desc03);
            }

            return desc03;
        }

        public String getDesc04() {
            String desc04 = null;

            if (null != this.data) {
                desc04 = this.data.optString(desc04Key, null);
            }

            if (null == desc04 || desc04.isEmpty()) {
                desc04 = this.context.getString(R.string.friend_recommend_code_desc04);
            }

            return desc04;
        }

        public String getInvalidValue() {
            String invalidValue = null;

            if (null != this.data) {
                invalidValue = this.data.optString(invalidValueKey, null);
            }

            if (null == invalidValue || invalidValue.isEmpty()) {
                invalidValue = this.context.getString(R.string.friend_recommend_code_invalid);
            }

            return invalidValue;
        }

        /**
         * Like getDefaultConfirm, this returns null rather than a resource string when nothing is
         * configured.
         */
        public String getReceiveConfirm() {
            if (null != data) {
                return this.data.optString(receiveConfirmKey, null);
            }

            return null;
        }

        public String getValue02() {
            String value02 = null;

            if (null != this.data) {
                value02 = this.data.optString(value02Key, null);
            }

            if (null == value02 || value02.isEmpty()) {
                value02 = this.context.getString(R.string.friend_recommend_code_value02);
            }

            return value02;
        }

        public String getValue03() {
            String value03 = null;

            if (null != this.data) {
                value03 = this.data.optString(value03Key, null);
            }

            if (null == value03 || value03.isEmpty()) {
                value03 = this.context.getString(R.string.friend_recommend_code_value03);
            }

            return value03;
        }

        public String getWarning02() {
            String warning02 = null;

            if (null != this.data) {
                warning02 = this.data.optString(warning02Key, null);
            }

            if (null == warning02 || warning02.isEmpty()) {
                warning02 = this.context.getString(R.string.friend_recommend_code_warning02);
            }

            return warning02;
        }

        public String getWarning03() {
            String warning03 = null;

            if (null != this.data) {
                warning03 = this.data.optString(warning03Key, null);
            }

            if (null == warning03 || warning03.isEmpty()) {
                warning03 = this.context.getString(R.string.friend_recommend_code_warning03);
            }

            return warning03;
        }

        public String getWarning04() {
            String warning04 = null;

            if (null != this.data) {
                warning04 = this.data.optString(warning04Key, null);
            }

            if (null == warning04 || warning04.isEmpty()) {
                warning04 = this.context.getString(R.string.friend_recommend_code_warning04);
            }

            return warning04;
        }

        /**
         * Accepts null, which sends every fallback getter back to its resource string.
         */
        public CodeMessages setData(JSONObject data) {
            this.data = data;

            return this;
        }
    }

    protected Context context = null;

    protected CodeMessages codeMessages = null;

    public static String noticeKey = "notice";

    public static String recommendCodeKey = "recommend_code";

    public static String linkMessageKey = "link_message";

    public static String shareReceiveWarning01Key = "share_receive_warning01";

    public static String shareReceiveWarning02Key = "share_receive_warning02";

    /**
     * The top-level JSON. It stays null until setData, so before then the fallback getters return
     * resources and getNotice returns null.
     */
    protected JSONObject data = null;

    public RecommendMessages(Context context) {
        this.context = context;

        // Created once and reused. setData only swaps the data inside it, so a reference obtained
        // from getCodeMessages stays current across updates.
        this.codeMessages = new CodeMessages(context);
    }

    public String getLinkMessage() {
        String linkMessage = null;

        if (null != this.data) {
            linkMessage = this.data.optString(linkMessageKey, null);
        }

        // Treats an empty configured string the same as a missing one, so the server cannot blank
        // out this text; it gets the resource instead.
        if (null == linkMessage || linkMessage.isEmpty()) {
            linkMessage = this.context.getString(R.string.friend_recommend_link_message);
        }

        return linkMessage;
    }

    /**
     * Has no fallback and may return null or an empty string.
     */
    public String getNotice() {
        if (null != this.data) {
            return this.data.optString(noticeKey, null);
        }

        return null;
    }

    public CodeMessages getCodeMessages() {
        return this.codeMessages;
    }

    public String getShareReceiveWarning01() {
        String shareReceiveWarning01 = null;

        if (null != this.data) {
            shareReceiveWarning01 = this.data.optString(shareReceiveWarning01Key, null);
        }

        if (null == shareReceiveWarning01 || shareReceiveWarning01.isEmpty()) {
            shareReceiveWarning01 = this.context.getString(R.string.friend_recommend_share_receive_warning01);
        }

        return shareReceiveWarning01;
    }

    public String getShareReceiveWarning02() {
        String shareReceiveWarning02 = null;

        if (null != this.data) {
            shareReceiveWarning02 = this.data.optString(shareReceiveWarning02Key, null);
        }

        if (null == shareReceiveWarning02 || shareReceiveWarning02.isEmpty()) {
            shareReceiveWarning02 = this.context.getString(R.string.friend_recommend_share_receive_warning02);
        }

        return shareReceiveWarning02;
    }

    /**
     * data must be non-null, because optJSONObject is called on it directly. The recommend_code
     * sub-object replaces the CodeMessages data; when the key is absent or not an object, that
     * becomes null, so no old code messages survive a refresh.
     */
    public RecommendMessages setData(JSONObject data) {
        this.data = data;
        this.codeMessages.setData(this.data.optJSONObject(recommendCodeKey));

        return this;
    }
}
