/*
 * Turns the app's remote settings object into typed values with defaults. parse reads the
 * top-level flags and URLs, then hands the "share_popup", "interstitial_ad", "event" and
 * "public_wifi" sub-objects to inner holders that the constructor creates once. Those holders keep
 * the raw JSON, and their getters read it lazily, returning a default whenever it is null or a key
 * is missing. The parseX helpers skip a null section and swallow any exception, so one bad section
 * keeps its previous contents and does not stop the rest.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import com.zennera.wifi.R;

import org.json.JSONObject;

public class RemoteConfig {

	/**
	 * Top-level key names read by parse; they are mutable statics, so changing one affects every
	 * instance.
	 */
	public static String dsIoStatusKey = "ds_io_status";
	public static String poiPushStatusKey = "poi_push_status";
	public static String poiMaxScanSizeKey = "poi_max_scan_size";
	public static String facebookUrlKey = "zennera_facebook_url";
	public static String blogUrlKey = "zennera_blog_url";
	public static String gaStatusKey = "ga_status";
	public static String coppaKey = "coppa";
	public static String appLoggingStatusKey = "app_logging_status";
	public static String sharePopupKey = "share_popup";
	public static String interstitialAdKey = "interstitial_ad";
	public static String liveVersionCodeKey = "live_version_code";
	public static String eventKey = "event";
	public static String publicWifiKey = "public_wifi";

	/**
	 * Values used until parse runs; parse also gives these same strings as optString fallbacks, so
	 * a missing key restores them.
	 */
	protected String facebookUrl = "https://social.example/page/";
	protected String blogUrl = "http://blog.example/post";
	protected boolean gaStatus = false;
	protected boolean coppa = false;

	protected ShareDialogConfig shareDialog = null;
	protected ScreenConfigs screenConfigs = null;

	protected int liveVersionCode = 0;
	protected EventConfig eventConfig = null;

	public class PublicWifiConfig {

		protected JSONObject json = null;

		public PublicWifiConfig() {


		}

		public PublicWifiConfig parse(JSONObject json) {

			this.json = json;

			return this;
		}

		/**
		 * Gives 0.5 when no section was parsed, when the key is missing, or when optDouble cannot
		 * read the value as a number.
		 */
		public double getShopPushRadius() {

			double shopPushRadius = 0.5;

			do {

				if ( json == null ) {
					break;
				}

				shopPushRadius = json.optDouble("ad_shop_push_radius", 0.5);

			} while (false);

			return shopPushRadius;
		}

		/**
		 * Enabled when no section was parsed, but a parsed section without the key reads status 0
		 * and turns logging off; e.g. {} gives false while a null section gives true.
		 */
		public boolean isAdLogEnabled() {

			boolean isEnabled = true;

			do {

				if ( json == null ) {
					break;
				}

				int status = json.optInt("ad_log_status", 0);
				isEnabled = status != 0;

			} while ( false );

			return isEnabled;
		}

		/**
		 * Same split as isAdLogEnabled: a missing section means true, a missing key means false.
		 */
		public boolean isWifiLogEnabled() {

			boolean isEnabled = true;

			do {

				if ( json == null ) {
					break;
				}

				int status = json.optInt("wifi_log_status", 0);
				isEnabled = status != 0;

			} while ( false );

			return isEnabled;
		}

		/**
		 * Off both without a section and without the key; only a nonzero "ad_shop_push_status"
		 * turns it on.
		 */
		public boolean isShopPushEnabled() {

			boolean isEnabled = false;

			do {

				if ( json == null ) {
					break;
				}

				int status = json.optInt("ad_shop_push_status", 0);
				isEnabled = status != 0;

			} while ( false );

			return isEnabled;
		}
	}

	protected PublicWifiConfig publicWifiConfig = null;

	public class EventConfig {

		protected JSONObject json = null;

		public EventConfig() {


		}

		public EventConfig parse(JSONObject json) {

			this.json = json;

			return this;
		}

		/**
		 * Returns -1 both before any parse and when "image_scale_type" is missing.
		 */
		public int getImageScaleType() {

			int imageScaleType = -1;

			do {

				if ( json == null ) {
					break;
				}

				imageScaleType = json.optInt("image_scale_type", -1);

			} while ( false );

			return imageScaleType;
		}
	}

	public class ShareDialogConfig {

		protected Context context = null;
		protected JSONObject json = null;

		/**
		 * The context feeds the resource fallbacks in the button-title getters, so it must be
		 * non-null whenever the server sends no title.
		 */
		public ShareDialogConfig(Context context) {

			this.context = context;
		}

		public ShareDialogConfig parse(JSONObject json) {

			this.json = json;

			return this;
		}

		public String getImageUrl() {

			String url = "";

			do {

				if ( json == null ) {
					break;
				}

				url = json.optString("image_url", "");

			} while ( false );

			return url;
		}

		/**
		 * Uses "button_title" only when it is a non-empty string and otherwise loads the localized
		 * resource; e.g. {"button_title":""} yields the resource text.
		 */
		public String getPositiveButtonTitle() {

			String title = null;

			do {

				if ( json != null ) {
					title = json.optString("button_title", null);
				}

				if ( title != null && !title.isEmpty() ) {
					break;
				}

				title = context.getString(R.string.freefi_share_dialog_positive_text);

			} while ( false );

			return title;
		}

		public String getNeutralButtonTitle() {

			String title = null;

			do {

				if ( json != null ) {
					title = json.optString("neutral_button_title", null);
				}

				if ( title != null && !title.isEmpty() ) {
					break;
				}

				title = context.getString(R.string.freefi_share_dialog_neutral_text);

			} while ( false );

			return title;
		}

		/**
		 * Any nonzero "main_status" turns it on; e.g. 2 behaves like 1.
		 */
		public boolean isMainEnabled() {

			Boolean isEnabled = Boolean.FALSE;

			do {

				if ( json == null ) {
					break;
				}

				int status = json.optInt("main_status", 0);
				isEnabled = status != 0;

			} while ( false );

			return isEnabled;
		}

		public boolean isRewardWifiEnabled() {

			Boolean isEnabled = Boolean.FALSE;

			do {

				if ( json == null ) {
					break;
				}

				int status = json.optInt("reward_wifi_status", 0);
				isEnabled = status != 0;

			} while ( false );

			return isEnabled;
		}
	}

	public class ScreenConfigs {

		protected ScreenConfig mainScreen = null;
		protected ScreenConfig recommendScreen = null;
		protected ScreenConfig giftBoxScreen = null;
		protected ScreenConfig giftCheckoutScreen = null;
		protected ScreenConfig giftDetailScreen = null;
		protected ScreenConfig pointHistoryScreen = null;
		protected ScreenConfig rewardWifiScreen = null;
		protected ScreenConfig wifiConnectScreen = null;
		protected ScreenConfig productEventDetailScreen = null;
		protected ScreenConfig shopScreen = null;
		protected ScreenConfig dataScreen = null;

		/**
		 * Holds one screen's interstitial section; every getter falls back to its default when
		 * that section is null.
		 */
		public class ScreenConfig {

			protected JSONObject json = null;

			public ScreenConfig() {

			}

			public ScreenConfig parse(JSONObject json) {

				this.json = json;

				return this;
			}

			/**
			 * The screen's section as sent ("status", entry and exit values), handed to the
			 * interstitial loader. Null when the section is missing.
			 */
			public JSONObject getAdConfig() {
				return json;
			}

			public boolean isStatusEnabled() {

				Boolean isEnabled = Boolean.FALSE;

				do {

					if ( json == null ) {
						break;
					}

					int status = json.optInt("status", 0);
					isEnabled = status != 0;

				} while ( false );

				return isEnabled;
			}

			/**
			 * Defaults to 1 when the section or "exit_mode2" is missing, unlike the type getters,
			 * which default to -1.
			 */
			public int getExitMode() {

				int mode = 1;

				do {

					if ( json == null ) {
						break;
					}

					mode = json.optInt("exit_mode2", 1);

				} while ( false );

				return mode;
			}

			public boolean isEntryEnabled() {

				Boolean isEnabled = Boolean.FALSE;

				do {

					if ( json == null ) {
						break;
					}

					int status = json.optInt("entry_status", 0);
					isEnabled = status != 0;

				} while ( false );

				return isEnabled;
			}

			public int getEntryType() {

				int type = -1;

				do {

					if ( json == null ) {
						break;
					}

					type = json.optInt("entry_type", -1);

				} while ( false );

				return type;
			}

			public int getExitType() {

				int type = -1;

				do {

					if ( json == null ) {
						break;
					}

					type = json.optInt("exit_type2", -1);

				} while ( false );

				return type;
			}
		}

		/**
		 * All eleven holders exist from construction, so the screen getters never return null,
		 * even when "interstitial_ad" was absent.
		 */
		public ScreenConfigs() {

			mainScreen = new ScreenConfig();
			recommendScreen = new ScreenConfig();
			giftBoxScreen = new ScreenConfig();
			giftCheckoutScreen = new ScreenConfig();
			giftDetailScreen = new ScreenConfig();
			pointHistoryScreen = new ScreenConfig();
			rewardWifiScreen = new ScreenConfig();
			wifiConnectScreen = new ScreenConfig();
			productEventDetailScreen = new ScreenConfig();
			shopScreen = new ScreenConfig();
			dataScreen = new ScreenConfig();
		}

		/**
		 * A missing screen key passes null into that holder and clears what it parsed before, so
		 * each non-null parse replaces every screen.
		 */
		public ScreenConfigs parse(JSONObject json) {

			if ( json != null ) {

				mainScreen.parse(json.optJSONObject("main"));
				recommendScreen.parse(json.optJSONObject("recommend"));
				giftBoxScreen.parse(json.optJSONObject("gift_box"));
				giftCheckoutScreen.parse(json.optJSONObject("gift_checkout"));
				giftDetailScreen.parse(json.optJSONObject("gift_detail"));
				pointHistoryScreen.parse(json.optJSONObject("point_history"));
				rewardWifiScreen.parse(json.optJSONObject("reward_wifi"));
				wifiConnectScreen.parse(json.optJSONObject("wifi_connect"));
				productEventDetailScreen.parse(json.optJSONObject("product_event_detail"));
				shopScreen.parse(json.optJSONObject("shop"));
				dataScreen.parse(json.optJSONObject("data"));
			}

			return this;
		}

		public ScreenConfig getShopScreen() {
			return shopScreen;
		}

		public ScreenConfig getMainScreen() {
			return mainScreen;
		}

		public ScreenConfig getGiftCheckoutScreen() {
			return giftCheckoutScreen;
		}

		public ScreenConfig getDataScreen() {
			return dataScreen;
		}

		public ScreenConfig getPointHistoryScreen() {
			return pointHistoryScreen;
		}

		public ScreenConfig getGiftBoxScreen() {
			return giftBoxScreen;
		}

		public ScreenConfig getRewardWifiScreen() {
			return rewardWifiScreen;
		}

		public ScreenConfig getGiftDetailScreen() {
			return giftDetailScreen;
		}
	}

	/**
	 * The context is only passed on to ShareDialogConfig, for its resource fallbacks.
	 */
	public RemoteConfig(Context context) {

		this.shareDialog = new ShareDialogConfig(context);
		this.screenConfigs = new ScreenConfigs();
		this.eventConfig = new EventConfig();
		this.publicWifiConfig = new PublicWifiConfig();
	}

	public RemoteConfig setDsIoStatus(int dsIoStatus) {

		return this;
	}

	public RemoteConfig setPoiPushStatus(int poiPushStatus) {

		return this;
	}

	public RemoteConfig setPoiMaxScanSize(int poiMaxScanSize) {

		return this;
	}

	public RemoteConfig setAppLoggingStatus(int logging) {
		
		return this;
	}

	public RemoteConfig setFacebookUrl(String url) {

		facebookUrl = url;
		
		return this;
	}

	public RemoteConfig setBlogUrl(String url) {

		blogUrl = url;

		return this;
	}

	public boolean isGaEnabled() {
		return gaStatus;
	}
	
	/**
	 * Any nonzero status enables it; e.g. 1 or -1 gives true and 0 gives false.
	 */
	public RemoteConfig setGaStatus(int status) {

		gaStatus = status != 0;

		return this;
	}
	
	public RemoteConfig setLiveVersionCode(int liveVersionCode) {
	 
		this.liveVersionCode = liveVersionCode;
		
		return this;
	}

	public EventConfig getEventConfig() {
		return eventConfig;
	}

	public boolean isCoppa() {
		return coppa;
	}

	public RemoteConfig setCoppa(int status) {

		coppa = status != 0;

		return this;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public PublicWifiConfig getPublicWifiConfig() {
		return publicWifiConfig;
	}

	/**
	 * True while the live version code is below 130; parse stores 0 when "live_version_code" is
	 * missing, so a missing key counts as legacy.
	 */
	public boolean isLegacyVersion() {

		return 130 > liveVersionCode;
	}

	/**
	 * A null section returns early and leaves the share-dialog holder's previous JSON in place,
	 * unlike ScreenConfigs.parse, which nulls out missing screens.
	 */
	public RemoteConfig parseShareDialog(JSONObject jsonObject) {

		if ( jsonObject == null ) {
			return this;
		}

		try {
			this.shareDialog.parse(jsonObject);
		} catch ( Exception ignore ) { }

		return this;
	}

	public RemoteConfig parseScreens(JSONObject jsonObject) {

		if ( jsonObject == null ) {
			return this;
		}

		try {
			this.screenConfigs.parse(jsonObject);
		} catch ( Exception ignore ) { }

		return this;
	}

	public RemoteConfig parseEvent(JSONObject jsonObject) {

		if ( jsonObject == null ) {
			return this;
		}

		try {
			this.eventConfig.parse(jsonObject);
		} catch ( Exception ignore ) { }

		return this;
	}

	public RemoteConfig parsePublicWifi(JSONObject jsonObject) {

		if ( jsonObject == null ) {
			return this;
		}

		try {
			this.publicWifiConfig.parse(jsonObject);
		} catch ( Exception ignore ) { }

		return this;
	}

	/**
	 * A null object leaves every value as it was. Otherwise each missing top-level key resets its
	 * value to the listed fallback, so a later parse with fewer keys undoes earlier server values.
	 * The four sections are the exception: their helpers ignore null and keep the older section.
	 */
	public RemoteConfig parse(JSONObject jsonObject) throws Exception {
		
		do {
			
			if ( jsonObject == null ) { 
				break;
			}

			setDsIoStatus(jsonObject.optInt(dsIoStatusKey, 0));
			setPoiPushStatus(jsonObject.optInt(poiPushStatusKey, 0));
			setPoiMaxScanSize(jsonObject.optInt(poiMaxScanSizeKey, -1));
			setFacebookUrl(jsonObject.optString(facebookUrlKey, "https://social.example/page/"));
			setBlogUrl(jsonObject.optString(blogUrlKey, "http://blog.example/post"));
			setCoppa(jsonObject.optInt(coppaKey, 0));
			setGaStatus(jsonObject.optInt(gaStatusKey, 0));
			setAppLoggingStatus(jsonObject.optInt(appLoggingStatusKey, 0));

			parseShareDialog(jsonObject.optJSONObject(sharePopupKey));
			parseScreens(jsonObject.optJSONObject(interstitialAdKey));
			setLiveVersionCode(jsonObject.optInt(liveVersionCodeKey, 0));
			parseEvent(jsonObject.optJSONObject(eventKey));
			parsePublicWifi(jsonObject.optJSONObject(publicWifiKey));

		} while ( false );
		
		return this;
	}

	public ShareDialogConfig getShareDialog() {
		return shareDialog;
	}

	public ScreenConfigs getScreenConfigs() {
		return screenConfigs;
	}
}
