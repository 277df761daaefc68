/*
 * Parses a game-info object in its constructor and lets JSONException reach the caller. It returns
 * the game URL, image and info text through getStringOrEmpty.
 */
package com.zennera.ssamfi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoResponse extends ApiObject {

    public static String gameUrlKey = "game_url";
    public static String gameImageKey  = "game_image";
    public static String gameInfoKey  = "game_info";

    public GameInfoResponse(JSONObject jo) throws JSONException {
        parseJson(jo);
    }

    public String getGameImage() {
        return getStringOrEmpty(gameImageKey);
    }

    public String getGameInfo() {
        return getStringOrEmpty(gameInfoKey);
    }

    public String getGameUrl() {
        return getStringOrEmpty(gameUrlKey);
    }

}
