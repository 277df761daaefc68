/*
 * Loads push settings from a JSON object: loadFromJson reads each static key with a default and
 * routes the value to its setter. The push and event_shop_push objects are handed to
 * NotificationOptions.applyJson. Event start and end strings are parsed as yyyy-MM-dd HH:mm:ss
 * through CommonUtils.parseCalendar into epoch milliseconds, with 0 standing for an absent or
 * unparseable date. The constructor's Context is shared with every NotificationOptions this class
 * creates.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import com.zennera.ssamfi.helper.CommonUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class PushSettings {

    protected Context context = null;

    public static String statusKey = "status";

    public static String pushKey = "push";

    public static String pushRadiusKey = "push_radius";

    public static String wifiPushStatusKey = "wifi_push_status";

    public static String eventStatusKey = "event_status";

    public static String eventStartAtKey = "event_start_at";

    public static String eventEndAtKey = "event_end_at";

    public static String eventNoShopsKey = "event_no_shops";

    public static String eventShopPushKey = "event_shop_push";

    /**
     * This is created in the constructor, so setPush can apply into it without a null check.
     */
    protected NotificationOptions notificationOptions = null;

    public PushSettings(Context context) {
        this.context = context;

        this.notificationOptions = new NotificationOptions(context);
    }

    /**
     * Null, empty or unparseable input, or any exception from parsing, leaves the value at 0. For
     * example, an empty string skips parsing and passes 0 to setEventEndMillis.
     */
    public PushSettings setEventEnd(String eventEndAt) {
        long eventEndMillis = 0;

        try {
            if (null != eventEndAt && !eventEndAt.isEmpty()) {
                Calendar eventEndCalendar = CommonUtils.parseCalendar(eventEndAt, "yyyy-MM-dd HH:mm:ss");

                eventEndMillis = eventEndCalendar.getTimeInMillis();
            }
        } catch (Exception ignore) { }

        return this.setEventEndMillis(eventEndMillis);
    }

    public PushSettings setEventEndMillis(long millis) {

        return this;

    }

    public PushSettings setEventStatus(int eventStatus) {
        return this;
    }

    /**
     * Builds a fresh NotificationOptions on each call instead of using the notificationOptions
     * field, and swallows any exception from applyJson.
     */
    public PushSettings setEventShopPush(JSONObject pushJson) {

        try {
            if (null != pushJson) {
                NotificationOptions options = new NotificationOptions(this.context);

                options.applyJson(pushJson);
            }
        } catch (Exception ignore) { }

        return this;
    }

    public PushSettings setEventStart(String eventStartAt) {
        long eventStartMillis = 0;

        try {
            if (null != eventStartAt && !eventStartAt.isEmpty()) {
                Calendar eventStartCalendar = CommonUtils.parseCalendar(eventStartAt, "yyyy-MM-dd HH:mm:ss");

                eventStartMillis = eventStartCalendar.getTimeInMillis();
            }
        } catch (Exception ignore) { }

        return this.setEventStartMillis(eventStartMillis);
    }

    public PushSettings setEventStartMillis(long millis) {

        return this;

    }

    public PushSettings setWifiPushStatus(int wifiPushStatus) {
        return this;
    }

    /**
     * Event dates are read with optString and a null default, so a missing date reaches
     * setEventStart or setEventEnd as null and becomes 0 millis. The push radius falls back to 0.5
     * when the key is absent or not numeric.
     */
    public PushSettings loadFromJson(JSONObject json) throws Exception {
        if (null != json) {
            this.setStatus(json.optInt(statusKey, 0));

            this.setPushRadius(json.optDouble(pushRadiusKey, 0.5));

            this.setPush(json.optJSONObject(pushKey));

            this.setWifiPushStatus(json.optInt(wifiPushStatusKey, 0));

            this.setEventStatus(json.optInt(eventStatusKey, 0));

            this.setEventStart(json.optString(eventStartAtKey, null));

            this.setEventEnd(json.optString(eventEndAtKey, null));

            this.setEventNoShops(json.optJSONArray(eventNoShopsKey));

            this.setEventShopPush(json.optJSONObject(eventShopPushKey));
        }

        return this;
    }

    /**
     * A null push object is skipped and exceptions from applyJson are swallowed, so a malformed
     * push block does not stop the rest of loadFromJson.
     */
    public PushSettings setPush(JSONObject push) {
        try {
            if (null != push) {
                this.notificationOptions.applyJson(push);
            }
        } catch (Exception ignore) { }

        return this;
    }

    public PushSettings setEventNoShops(JSONArray noShops) {

        return this;
    }

    public PushSettings setStatus(int status) {
        return this;
    }

    public PushSettings setPushRadius(double pushRadius) {
        return this;
    }
}
