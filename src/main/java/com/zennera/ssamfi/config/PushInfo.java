package com.zennera.ssamfi.config;

import org.json.JSONObject;

/**
 * A posted push kept in push_infos2: type and id have their own columns, the rest is stored as
 * the addition_info JSON (toJson / setAdditionInfo).
 */
public class PushInfo {

	/**
	 * name() is the type key stored in push_infos2.
	 */
	public enum PushType {
		Connection,
		AdvancedMode,
		DataUsage,
		Message,
		Location,
		RewardAd,
		OfferwallShop,
		ExtendMessage,
		FreeFiShareReward,
		AdShop,
		Tweet,
		ContentAd
	}

	public String type = null;
	public String id = null;
	public String title = null;
	public String message = null;
	public String bigTitle = null;
	public String summaryText = null;
	public String imageUrl = null;
	public String detailMessage = null;

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("title", title);
			json.putOpt("message", message);
			json.putOpt("big_title", bigTitle);
			json.putOpt("summary_text", summaryText);
			json.putOpt("image_url", imageUrl);
			json.putOpt("detail_message", detailMessage);
		} catch (Exception ignored) {
		}
		return json.toString();
	}

	/**
	 * A null or malformed value leaves the fields unchanged.
	 */
	public void setAdditionInfo(String additionInfo) {
		if (additionInfo == null || additionInfo.isEmpty())
			return;
		try {
			JSONObject json = new JSONObject(additionInfo);
			title = json.optString("title", null);
			message = json.optString("message", null);
			bigTitle = json.optString("big_title", null);
			summaryText = json.optString("summary_text", null);
			imageUrl = json.optString("image_url", null);
			detailMessage = json.optString("detail_message", null);
		} catch (Exception ignored) {
		}
	}
}
