/*
 * Reads a reward screen payload: total and offerwall points, a notice, a game title, and gifts and
 * games as raw JSON arrays. Absent ints read as 0, absent strings as empty and absent arrays as
 * null.
 */
package com.zennera.ssamfi.api;

import org.json.JSONArray;

public class RewardInfo extends ApiObject {
    public static String totalPointKey = "total_point";
    public static String giftsKey = "gifts";
    public static String noticeKey = "notice";
    public static String gameTitleKey = "game_title";
    public static String gamesKey = "games";
    public static String offerwallPointKey = "offerwall_point";

    public String getGameTitle() {
        return getStringOrEmpty(gameTitleKey);
    }

    /**
     * Elements are left unparsed in the returned JSONArray.
     */
    public JSONArray getGames() {
        Object value = get2(gamesKey);
        return (value == null) ? null : (JSONArray) value;
    }

    public JSONArray getGifts() {
        Object value = get2(giftsKey);
        return (value == null) ? null : (JSONArray) value;
    }

    public String getNotice() {
        return getStringOrEmpty(noticeKey);
    }

    public int getOfferwallPoint() {
        Object value = get2(offerwallPointKey);
        return (value == null) ? 0 : (int) value;
    }

    /**
     * An absent key gives 0; a stored value other than an Integer fails the cast.
     */
    public int getTotalPoint() {
        Object value = get2(totalPointKey);
        return (value == null) ? 0 : (int) value;
    }

    @Override
    public String toString() {
        return "";
    }
}
