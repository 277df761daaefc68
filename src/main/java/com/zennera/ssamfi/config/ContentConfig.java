/*
 * Reads a nested content object with two groups, "content01" and "content02", and passes each
 * field to a chained setter. parseRoot fetches both group objects and calls parseGroup01, then
 * parseGroup02. Each uses the strict org.json getters, so a missing key or a wrong type throws
 * JSONException and stops parsing at that field. The key names are public, non-final statics, so
 * reassigning one changes what every later parse looks up.
 */
package com.zennera.ssamfi.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentConfig {

    public static String group01Key = "content01";
    public static String group01Item01Key = "content01_01";
    public static String group01Item02Key = "content01_02";
    public static String group01Item03Key = "content01_03";
    public static String group01Item04Key = "content01_04";
    public static String group01Item05Key = "content01_05";
    public static String group01Item06Key = "content01_06";

    public static String group02Key = "content02";
    public static String group02Item01Key = "content02_01";

    public ContentConfig() {
    }

    /**
     * Reads the six fields in order; if "content01_02" is not a number, the name setter has
     * already run when the exception is thrown.
     */
    public ContentConfig parseGroup01(JSONObject jsonObject) throws JSONException {

        setGroup01Item01Name(jsonObject.getString(group01Item01Key));
        setGroup01Item02Count(jsonObject.getInt(group01Item02Key));
        setGroup01Item03List(jsonObject.getJSONArray(group01Item03Key));
        setGroup01Item04List(jsonObject.getJSONArray(group01Item04Key));
        setGroup01Item05List(jsonObject.getJSONArray(group01Item05Key));
        setGroup01Item06List(jsonObject.getJSONArray(group01Item06Key));

        return this;
    }

    public ContentConfig parseGroup02(JSONObject jsonObject) throws JSONException {

        setGroup02Item01Name(jsonObject.getString(group02Item01Key));

        return this;
    }

    /**
     * Group 1 is parsed before group 2 is fetched, so an error in "content01" means "content02" is
     * never looked up.
     */
    public ContentConfig parseRoot(JSONObject jsonObject) throws JSONException {

        parseGroup01(jsonObject.getJSONObject(group01Key));
        parseGroup02(jsonObject.getJSONObject(group02Key));

        return this;
    }

    @Override
    public String toString() {


        return "";
    }

    public ContentConfig setGroup01Item01Name(String value) {

        return this;
    }

    public ContentConfig setGroup01Item02Count(int value) {

        return this;
    }

    public ContentConfig setGroup01Item03List(JSONArray value) {

        return this;
    }

    public ContentConfig setGroup01Item04List(JSONArray value) {

        return this;
    }

    public ContentConfig setGroup01Item05List(JSONArray value) {

        return this;
    }

    public ContentConfig setGroup01Item06List(JSONArray value) {

        return this;
    }

    public ContentConfig setGroup02Item01Name(String value) {

        return this;
    }
}
