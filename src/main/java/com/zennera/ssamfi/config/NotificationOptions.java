/*
 * Reads notification fields from a JSON object: applyJson looks up each static key, falls back to
 * 0 for numbers and an empty string for text, and passes each value to its matching setter. Every
 * setter returns this, so calls can be chained. Subclasses such as RewardNotice and
 * OfferwallInfo.ContentAdInfo call super.applyJson to reuse this same key-to-setter mapping.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import org.json.JSONObject;

public class NotificationOptions {

    /**
     * These key names are the ones applyJson looks up. They are public static, so subclasses and
     * callers read the same strings.
     */
    public static String statusKey = "status";

    public static String contentTitleKey = "content_title";

    public static String contentTextKey = "content_text";

    public static String bigContentTitleKey = "big_content_title";

    public static String bigImageKey = "big_image";

    public static String summaryTextKey = "summary_text";

    public static String defaultsKey = "defaults";

    public NotificationOptions(Context context) {
    }

    /**
     * A null json leaves the object untouched and still returns this. A missing key yields 0 or an
     * empty string rather than an exception. Nothing in this body throws; the throws clause lets
     * overriding versions pass their errors to the caller.
     */
    public NotificationOptions applyJson(JSONObject json) throws Exception  {
        if (null != json) {
            this.setStatus(json.optInt(statusKey, 0));

            this.setContentTitle(json.optString(contentTitleKey, ""));

            this.setContentText(json.optString(contentTextKey, ""));

            this.setBigContentTitle(json.optString(bigContentTitleKey, ""));

            this.setBigImage(json.optString(bigImageKey, ""));

            this.setSummaryText(json.optString(summaryTextKey, ""));

            this.setDefaults(json.optInt(defaultsKey, 0));
        }

        return this;
    }

    public NotificationOptions setBigContentTitle(String bigContentTitle) {
        return this;
    }

    public NotificationOptions setBigImage(String bigImage) {
        return this;
    }

    public NotificationOptions setContentText(String contentText) {
        return this;
    }

    public NotificationOptions setContentTitle(String contentTitle) {
        return this;
    }

    public NotificationOptions setDefaults(int defaults) {
        return this;
    }

    public NotificationOptions setStatus(int status) {
        return this;
    }

    public NotificationOptions setSummaryText(String summaryText) {
        return this;
    }

    @Override
    public String toString() {
        return "";
    }
}
