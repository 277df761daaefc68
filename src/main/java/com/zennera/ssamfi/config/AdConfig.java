/*
 * Holds the ad section of a server response and answers, per screen, which ad placement list to
 * use. parse stores the whole object and hands its "cauly", "igaw" and "onnuri" sub-objects to the
 * three inner holders built in the constructor, so the getters read whatever object was last
 * parsed. Each screen getter reads its own array key and returns getDefault2's array when that
 * array is missing or empty. getDefault2 itself falls back to a one-element array holding 3.
 * Before parse is called, every getter returns these fallbacks.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

	/**
	 * The object last passed to parse, null until then; every getter treats null the same as a
	 * missing key.
	 */
	protected JSONObject json = null;

	protected CaulyConfig cauly = null;
	protected IgawConfig igaw = null;
	protected OnnuriConfig onnuri = null;

	public class CaulyConfig {

		protected JSONObject json = null;

		public CaulyConfig() {

		}

		public CaulyConfig parse(JSONObject json) {

			this.json = json;

			return this;
		}

		/**
		 * Reads "reload_interval" from the stored sub-object and gives 20 when the object or the
		 * key is absent; e.g. {"reload_interval":30} gives 30 and {} gives 20.
		 */
		public int getReloadInterval() {

			int reloadInterval = 20;
			if ( this.json != null ) {
				reloadInterval = this.json.optInt("reload_interval", 20);
			}

			return reloadInterval;
		}
	}

	public class IgawConfig {

		public IgawConfig() {

		}

		public IgawConfig parse(JSONObject json) {

			return this;
		}
	}

	public class OnnuriConfig {

		public OnnuriConfig() {

		}

		public OnnuriConfig parse(JSONObject json) {

			return this;
		}
	}

	/**
	 * The three holders are built here and never replaced, so parse can call into them without
	 * null checks; the context argument is not kept.
	 */
	public AdConfig(Context context) {

		this.cauly = new CaulyConfig();
		this.igaw = new IgawConfig();
		this.onnuri = new OnnuriConfig();
	}

	public CaulyConfig getCauly() {
		return cauly;
	}

	public JSONArray getData() {
		JSONArray data = null;
		if ( json != null ) {
			data = json.optJSONArray("data");
		}

		if ( data == null || data.length() == 0 ) {
			data = getDefault2();
		}

		return data;
	}

	/**
	 * Unlike the screen getters, an empty "default2" array is returned as is; only a missing or
	 * non-array value yields [3].
	 */
	public JSONArray getDefault2() {
		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("default2");
		}

		if ( result2 == null ) {
			result2 = new JSONArray();
			result2.put(3);
		}

		return result2;
	}

	/**
	 * Same fallback chain as getData; e.g. {"gift_box2":[]} with no "default2" returns [3].
	 */
	public JSONArray getGiftBox2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("gift_box2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	public JSONArray getGiftCheckout2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("gift_checkout2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	public JSONArray getGiftDetail2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("gift_detail2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

    public JSONArray getMain2() {

        JSONArray result2 = null;
        if ( json != null ) {
            result2 = json.optJSONArray("main2");
        }

        if ( result2 == null || result2.length() == 0 ) {
            result2 = getDefault2();
        }

        return result2;
    }

	public OnnuriConfig getOnnuri() {
		return onnuri;
	}

	public JSONArray getPointHistory2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("point_history2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	public JSONArray getRecommend2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("recommend2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	public JSONArray getRewardWifi2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("reward_wifi2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	public JSONArray getShop() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("shop");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	public JSONArray getWifiConnect2() {

		JSONArray result2 = null;
		if ( json != null ) {
			result2 = json.optJSONArray("wifi_connect2");
		}

		if ( result2 == null || result2.length() == 0 ) {
			result2 = getDefault2();
		}

		return result2;
	}

	/**
	 * A null json clears the stored object, but the inner holders keep what they last parsed, so
	 * getCauly can still report an older reload interval.
	 */
	public AdConfig parse(JSONObject json) {
		this.json = json;

		if ( json != null ) {
			cauly.parse(json.optJSONObject("cauly"));
			igaw.parse(json.optJSONObject("igaw"));
			onnuri.parse(json.optJSONObject("onnuri"));
		}

		return this;
	}
}
