/*
 * Reads a point summary: total and offerwall points as ints, a notice string and a history JSON
 * array. The nested PointHistoryItem wraps one JSONObject from that history and reads its texts,
 * color arrays, date, info and ids. Absent strings read as empty, absent arrays as null, and
 * absent ints as 0, except the date type, which defaults to 1.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointInfo extends ApiObject {
    public static String totalPointKey = "total_point";
    public static String historyKey = "history";
    public static String noticeKey = "notice";
    public static String offerwallPointKey = "offerwall_point";

    /**
     * Returns the raw JSONArray; its elements are not turned into PointHistoryItem objects here.
     */
    public JSONArray getHistory() {
        Object value = get2(historyKey);
        return (value == null) ? null : (JSONArray) value;
    }

    public String getNotice() {
        return getStringOrEmpty(noticeKey);
    }

    /**
     * An absent key gives 0; a present value must be an Integer for the unboxing cast.
     */
    public int getOfferwallPoint() {
        Object value = get2(offerwallPointKey);
        return (value == null) ? 0 : (int) value;
    }

    public int getTotalPoint() {
        Object value = get2(totalPointKey);
        return (value == null) ? 0 : (int) value;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * class for history item
     */
    public static class PointHistoryItem extends ApiObject {
        public static String iconKey = "icon";
        public static String titleKey = "title";
        public static String titleColorKey = "title_color";
        public static String subtitleKey = "subtitle";
        public static String subtitleColorKey = "subtitle_color";
        public static String messageKey = "message";
        public static String messageColorKey = "message_color";
        public static String statusKey = "status";
        public static String statusColorKey = "status_color";
        public static String historyDateKey = "history_date";
        public static String infoKey = "info";
        public static String historyIdKey = "history_id";
        public static String historyDateTypeKey = "history_date_type";

        /**
         * A null json gives an item in which every getter returns its default.
         */
        public PointHistoryItem(JSONObject json) throws JSONException {
            parseJson(json);
        }

        public String getIcon() {
            return getStringOrEmpty(iconKey);
        }

        public String getTitle() {
            return getStringOrEmpty(titleKey);
        }

        /**
         * Color fields come back as raw JSONArrays, and as null when the key is absent or was JSON
         * null.
         */
        public JSONArray getTitleColor() {
            Object value = get2(titleColorKey);
            return (value == null) ? null : (JSONArray) value;
        }

        public String getSubtitle() {
            return getStringOrEmpty(subtitleKey);
        }

        public JSONArray getSubtitleColor() {
            Object value = get2(subtitleColorKey);
            return (value == null) ? null : (JSONArray) value;
        }

        public String getMessage() {
            return getStringOrEmpty(messageKey);
        }

        public JSONArray getMessageColor() {
            Object value = get2(messageColorKey);
            return (value == null) ? null : (JSONArray) value;
        }

        public String getStatus() {
            return getStringOrEmpty(statusKey);
        }

        public JSONArray getStatusColor() {
            Object value = get2(statusColorKey);
            return (value == null) ? null : (JSONArray) value;
        }

        public String getHistoryDate() {
            return getStringOrEmpty(historyDateKey);
        }

        public String getInfo() {
            return getStringOrEmpty(infoKey);
        }

        public int getHistoryId() {
            Object value = get2(historyIdKey);
            return (value == null) ? 0 : (int) value;
        }

        /**
         * Defaults to 1, not 0, when the key is missing or was JSON null.
         */
        public int getHistoryDateType() {
            Object value = get2(historyDateTypeKey);
            return (value == null) ? 1 : (int) value;
        }
    }
}
