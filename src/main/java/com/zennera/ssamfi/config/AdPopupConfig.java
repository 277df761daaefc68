/*
 * Holds the ad popup settings parsed from one JSON object and hands them to callers through
 * getters and small nested helper objects. loadFromJson is the entry point. It reads the top-level
 * scalar keys into fields and passes each sub-object to a load method. A load method either stores
 * the raw JSONObject in a nested helper, whose getters read keys on demand with defaults, or
 * builds a fresh AdNetworkConfigs snapshot. The helpers are created in the constructor, so their
 * getters never return null before JSON arrives. Only the popupAds reference is guarded by lock;
 * the other fields are read and written without synchronization.
 */
package com.zennera.ssamfi.config;

import android.content.Context;

import com.zennera.wifi.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json 으로 받은 광고 팝업 설정을 보관하는 클래스.
 */
public class AdPopupConfig {

    /**
     * Stays false until a JSON status other than 0 is loaded.
     */
    protected boolean status = false;
    /**
     * The default 5 is also the fallback loadFromJson uses when popup_ad_count is absent.
     */
    protected int popupAdCount = 5;
    protected NotificationOptions pushConfig = null;
    protected AdNetworkConfigs popupAds = null;
    /**
     * Filled by loadBeginner from the "beginner" object and exposed through getPopupPeriod.
     */
    protected AdPopupConfig.PopupPeriodConfig beginner;

    /**
     * Guards only the popupAds reference. loadPopupAds builds the new snapshot before assigning
     * it, so a reader under this lock always gets a fully built one.
     */
    protected Object lock = new Object();
    /**
     * Stored as given. loadFromJson defaults it to 100, and no range check is applied.
     */
    protected int fillRate = 100;
    protected boolean badgeSelfCal = false; //배지 자체 계산 여부
    /**
     * Filled by loadExtraPoint from the "extra_point" object.
     */
    protected BeginnerConfig extraPoint = null;
    protected AdPopupConfig.PointFullConfig pointFull = null;
    protected AdPopupConfig.SelfPopupAd selfPopupAd = null;
    /**
     * Null or empty means getPopupAdOrder substitutes its built-in order.
     */
    protected JSONArray popupAdOrder = null;
    protected boolean popupAdBack = false;
    protected boolean popupAdInit = false;

    /**
     * Creates every nested helper up front with no data, so each getter returns an object whose
     * methods fall back to defaults before any JSON is loaded. The notification options are
     * created with status 0.
     */
    public AdPopupConfig(Context context) {
        super();
        pushConfig = new NotificationOptions(context);
        pushConfig.setStatus(0);
        extraPoint = new BeginnerConfig(context);
        beginner = new AdPopupConfig.PopupPeriodConfig();
        pointFull = new AdPopupConfig.PointFullConfig(context);
        selfPopupAd = new AdPopupConfig.SelfPopupAd();
        popupAds = new AdPopupConfig.AdNetworkConfigs();
    }

    /**
     * Any nonzero value enables: 1 and 2 both give true, and only 0 gives false. The other
     * int-to-boolean setters follow the same rule.
     */
    public AdPopupConfig setStatus(int status) {
        this.status = status != 0;
        return this;
    }


    public boolean isStatus() {
        return this.status;
    }

    public AdPopupConfig.PopupPeriodConfig getPopupPeriod() {
        return this.beginner;
    }

    public BeginnerConfig getExtraPoint() {
        return extraPoint;
    }


    public AdPopupConfig.PointFullConfig getPointFull() {
        return pointFull;
    }

    public boolean isPopupAdBack() {
        return popupAdBack;
    }

    /**
     * Reads under lock to pair with loadPopupAds. A later load swaps in a new object rather than
     * changing this one, so a reference kept by a caller keeps the old values.
     */
    public AdPopupConfig.AdNetworkConfigs getAdNetworkConfigs() {
        synchronized (lock) {
            return popupAds;
        }
    }

    public int getPopupAdCount() {
        return popupAdCount;
    }

    public int getFillRate() {
        return fillRate;
    }

    public boolean isPopupAdInit() { return popupAdInit;  }

    /**
     * When the field is null or has no entries, builds the fallback order and stores it, so later
     * calls return that same array until setPopupAdOrder replaces it.
     */
    public JSONArray getPopupAdOrder() {
        if (popupAdOrder == null || popupAdOrder.length() <= 0) {
            popupAdOrder = new JSONArray();
            popupAdOrder.put(4);
            popupAdOrder.put(14);
            popupAdOrder.put(13);
            popupAdOrder.put(5);
            popupAdOrder.put(12);
            popupAdOrder.put(6);
        }
        return popupAdOrder;
    }

    public AdPopupConfig.SelfPopupAd getSelfPopupAd() {
        return selfPopupAd;
    }



    /**
     * 배지 자체 계산 여부 설정
     * 
     * @param badgeSelfCal
     * @return
     */
    public AdPopupConfig setBadgeSelfCal(int badgeSelfCal) {
        this.badgeSelfCal = badgeSelfCal != 0;
        return this;
    }

    /**
     * 초보자 설정 로딩
     * 
     * @param config
     * @return
     */
    public AdPopupConfig loadBeginner(JSONObject config) {
        // A null section leaves the previously loaded data in place. The scalar fields in
        // loadFromJson behave differently and reset to their defaults.
        if (config != null) {
            // Exceptions are swallowed so that one bad section never aborts loadFromJson.
            try {
                this.beginner.setData(config);
            }
            catch (Exception e) {
                // nothing
            }
        }
        return this;
    }
    
    /**
     * 추가 포인트 설정 로딩
     * 
     * @param config
     * @return
     */
    public AdPopupConfig loadExtraPoint(JSONObject config) {
        if (config != null) {
            try {
                this.extraPoint.setData2(config);
            }
            catch (Exception e) {
                // nothing
            }
        }
        return this;
    }

    /**
     * Json 데이터로 설정 설정
     *
     * @param json
     * @return
     * @throws Exception
     */
    public AdPopupConfig loadFromJson(JSONObject json) throws Exception {
        // Missing scalar keys fall back to defaults, so a second call with a smaller object resets
        // them. For example, status 1 followed by a JSON without "status" leaves isStatus false.
        // Missing sub-objects are skipped by the load methods and keep their earlier values.
        if (json != null) {
            this.setStatus(json.optInt("status", 0));
            this.setPopupAdCount(json.optInt("popup_ad_count", 5));
            this.loadPush(json.optJSONObject("push"));
            this.loadPopupAds(json.optJSONObject("popup_ads_v9"));
            this.setFillRate(json.optInt("popup_ad_fillrate", 100));
            this.setBadgeSelfCal(json.optInt("badge_self_cal_status", 0));
            this.loadExtraPoint(json.optJSONObject("extra_point"));
            this.loadBeginner(json.optJSONObject("beginner"));
            this.setPopupAdAutoExit(json.optInt("popup_ad_auto_exit", 0));
            this.loadPointFull(json.optJSONObject("point_full"));
            this.loadSelfPopupAd(json.optJSONObject("self_popup_ad"));
            this.setPopupAdClear(json.optInt("popup_ad_clear", 0));
            // Stores null when the key is absent, so the next getPopupAdOrder rebuilds the
            // fallback order.
            this.setPopupAdOrder(json.optJSONArray("popup_ad_order"));
            this.setPopupAdBack(json.optInt("popup_ad_back", 0));
            this.setPopupAdInit(json.optInt("popup_ad_init", 0));
        }

        return this;
    }

    
    public AdPopupConfig loadPointFull(JSONObject config) {
        if (config != null) {
            try {
                this.pointFull.setData3(config);
            }
            catch (Exception e) {
                // nothing
            }
        }
        return this;
    }

    public AdPopupConfig setPopupAdAutoExit(int popupAdAutoExit) { return this; }

    public AdPopupConfig setPopupAdBack(int popupAdBack) {
        this.popupAdBack = popupAdBack != 0;
        return this;
    }

    public AdPopupConfig setPopupAdClear(int popupAdClear) { return this; }

    /**
     * Builds a new snapshot from the object and swaps it in under lock. A null config keeps the
     * current snapshot, including the all-default one created by the constructor.
     */
    public AdPopupConfig loadPopupAds(JSONObject config) {
        synchronized (lock) {
            if (config != null) {
                // Every network entry is rebuilt, so an entry missing from config becomes a
                // default, disabled entry rather than keeping its old values.
                this.popupAds = new AdPopupConfig.AdNetworkConfigs(config);
            }
            return this;
        }
    }

    public AdPopupConfig setPopupAdCount(int popupAdCount) {
        this.popupAdCount = popupAdCount;
        return this;
    }

    public AdPopupConfig setFillRate(int fillRate) {
        this.fillRate = fillRate;
        return this;
    }

    public AdPopupConfig setPopupAdInit(int popupAdInit) {this.popupAdInit = popupAdInit != 0; return this;}

    public AdPopupConfig setPopupAdOrder(JSONArray popupAdOrder) {
        this.popupAdOrder = popupAdOrder;
        return this;
    }

    public AdPopupConfig loadSelfPopupAd(JSONObject config) {
        if (config != null) {
            try {
                this.selfPopupAd.setData(config);
            }
            catch (Exception e) {
                // nothing
            }
        }
        return this;
    }

    /**
     * 알림 설정 로딩
     * 
     * @param config
     * @return
     */
    public AdPopupConfig loadPush(JSONObject config) {
        // Applies the push section to the options created in the constructor. Any exception from
        // applying it is ignored.
        if (config != null) {
            try {
                this.pushConfig.applyJson(config);
            }
            catch (Exception e) {
                // nothing
            }
        }
        return this;
    }
    
    /**
     * 광고 네트워크별 사용 설정 클래스
     */
    public class AdNetworkConfigs {
        
        /**
         * 광고 네트워크별 사용 설정 정보
         */
        public class NetworkConfig {
            /**
             * Only the value 1 counts as enabled; see isEnabled.
             */
            protected int status = 0;
            protected float rate = 0;
            protected int loading = 0;
            protected int failureAd = 0;
            protected int reloadType = 0;
            /**
             * No constructor sets this field, so it stays 2.
             */
            protected int popupMode = 2;
            
            /**
             * 생성자
             */
            public NetworkConfig() {
                super();
            }
            
            /**
             * 생성자
             * 
             * @param config
             */
            public NetworkConfig(JSONObject config) {
                // A null config, which optJSONObject returns for a missing key, leaves every field
                // at its default, so the network is disabled with rate 0.
                super();
                if (config != null) {
                    status = config.optInt("status", 0);
                    // The rate is read as a double and narrowed to float. A missing or non-numeric
                    // value gives 0.
                    rate = (float)config.optDouble("rate", 0d);
                    loading = config.optInt("loading", 0);
                    failureAd = config.optInt("failure_ad", 0);
                    reloadType = config.optInt("reload_type", 0);
                }
            }
            
            /**
             * 실행 비율
             * 
             * @return
             */
            public float getRate() {
                return rate;
            }
            
            /**
             * 리로드 타입
             * 
             * @return
             */
            public int getReloadType() {
                return reloadType;
            }

            /**
             * 실행 여부
             * 
             * @return
             */
            public boolean isEnabled() {
                // Uses strict equality, so a status of 2 or -1 counts as disabled, as does a
                // missing status.
                return status == 1;
            }

            /**
             * As with isEnabled, only the exact value 1 gives true.
             */
            public boolean isFailureAd() {
                return failureAd == 1;
            }
            public boolean isLoading() {
                return loading == 1;
            }
            @Override
            public String toString() {
                // Prints isEnabled and getRate rather than the raw status field.
                StringBuffer buffer = new StringBuffer("Config{");
                buffer.append("state=").append(isEnabled());
                buffer.append(", rate=").append(getRate());
                buffer.append(", loading=").append(loading);
                buffer.append(", failureAd=").append(failureAd);
                buffer.append(", reloadType=").append(reloadType);
                buffer.append(", popupMode=").append(popupMode);
                return buffer.append('}').toString();
            }
        }

        public class AgeTargetedConfig extends NetworkConfig {
            protected int userAgeLevel = 1;

            /**
             * 생성자
             */
            public AgeTargetedConfig() {
                super();
            }

            /**
             * 생성자
             *
             * @param config
             */
            public AgeTargetedConfig(JSONObject config) {
                // The base constructor reads the shared keys first. This one adds user_age_level,
                // which stays 1 when the key is absent or config is null.
                super(config);
                if (config != null) {
                    userAgeLevel = config.optInt("user_age_level", 1);
                }
            }

            public int getUserAgeLevel() {
                return userAgeLevel;
            }
        }
        /**
         * TNK 네이티브 광고 설정 클래스
         */
        public class TnkNativeConfig extends NetworkConfig {
            
            protected int scaleType = -1;
            
            /**
             * 생성자
             */
            public TnkNativeConfig() {
                super();
            }
            
            /**
             * 생성자
             * 
             * @param config
             */
            public TnkNativeConfig(JSONObject config) {
                // scale_type stays -1 when the key is absent or config is null.
                super(config);
                if (config != null) {
                    scaleType = config.optInt("scale_type", -1);
                }
            }
            
            @Override
            public String toString() {
                // Unlike the base toString, prints the raw status and leaves out popupMode.
                StringBuffer buffer = new StringBuffer("TnkNativeConfig{");
                buffer.append("scaleType=").append(scaleType);
                buffer.append(", state=").append(status);
                buffer.append(", rate=").append(rate);
                buffer.append(", loading=").append(loading);
                buffer.append(", failureAd=").append(failureAd);
                buffer.append(", reloadType=").append(reloadType);
                return buffer.append('}').toString();
            }

        }

        /**
         * TNK 네이티브 광고
         */
        protected TnkNativeConfig tnkNative;
        /**
         * TNK 전면 광고
         */
        protected NetworkConfig tnkInter;
        /**
         * IGAW 배너 광고
         */
        protected NetworkConfig igawBanner;
        /**
         * MPLUS 전면 광고
         */
        protected AgeTargetedConfig mplusInter;
        /**
         * IGAW 네이티브 광고
         */
        protected NetworkConfig igawNative;
        /**
         * AdPie 배너 광고
         */
        protected NetworkConfig adpieBanner;

        protected NetworkConfig admixerInter;

        protected NetworkConfig admixerBanner;

        protected NetworkConfig onnuriInter;

        protected NetworkConfig onnuriBanner;

        protected NetworkConfig onnuriNative;

        protected NetworkConfig igawInter;

        protected AgeTargetedConfig mezzoRichInter;

        /**
         * 기본 생성자
         */
        public AdNetworkConfigs() {
            // Every entry starts disabled with defaults, so the getters never return null before
            // JSON is loaded.
            super();
            tnkInter = new NetworkConfig();
            tnkNative = new TnkNativeConfig();
            igawBanner = new NetworkConfig();
            mplusInter = new AgeTargetedConfig();
            igawNative = new NetworkConfig();
            adpieBanner = new NetworkConfig();
            admixerInter = new NetworkConfig();
            admixerBanner = new NetworkConfig();
            onnuriInter = new NetworkConfig();
            onnuriBanner = new NetworkConfig();
            onnuriNative = new NetworkConfig();
            igawInter = new NetworkConfig();
            mezzoRichInter = new AgeTargetedConfig();
        }

        public NetworkConfig getAdmixerBanner() { return admixerBanner; }

        public NetworkConfig getAdmixerInter() { return admixerInter; }

        public NetworkConfig getAdpieBanner() {
            return adpieBanner;
        }

        public NetworkConfig getIgawBanner() {
            return igawBanner;
        }

        public NetworkConfig getIgawInter() {
            return igawInter;
        }

        public NetworkConfig getIgawNative() {
            return igawNative;
        }

        public AgeTargetedConfig getMplusInter() { return mplusInter; }

        public AgeTargetedConfig getMezzoRichInter() {return mezzoRichInter;}

        public NetworkConfig getOnnuriBanner() { return onnuriBanner;}

        public NetworkConfig getOnnuriInter() { return onnuriInter; }

        public NetworkConfig getOnnuriNative() { return onnuriNative; }

        public NetworkConfig getTnkInter() {
            return tnkInter;
        }

        public TnkNativeConfig getTnkNative() {
            return tnkNative;
        }

        /**
         * Json 데이터 생성자
         *
         * @param config
         */
        public AdNetworkConfigs(JSONObject config) {
            // config must not be null, or the first optJSONObject call throws; loadPopupAds checks
            // this before calling. Each key missing from config yields a default, disabled entry.
            super();
            tnkInter = new NetworkConfig(config.optJSONObject("tnk_inter"));
            tnkNative = new TnkNativeConfig(config.optJSONObject("tnk_native"));
            new NetworkConfig(config.optJSONObject("fan_banner"));
            igawBanner = new NetworkConfig(config.optJSONObject("igaw_banner"));
            mplusInter = new AgeTargetedConfig(config.optJSONObject("mplus_inter"));
            igawNative = new NetworkConfig(config.optJSONObject("igaw_native"));
            adpieBanner = new NetworkConfig(config.optJSONObject("adpie_banner"));
            admixerInter = new NetworkConfig(config.optJSONObject("admixer_inter"));
            admixerBanner = new NetworkConfig(config.optJSONObject("admixer_banner"));
            onnuriInter = new NetworkConfig(config.optJSONObject("onnuri_inter"));
            onnuriBanner = new NetworkConfig(config.optJSONObject("onnuri_banner"));
            onnuriNative = new NetworkConfig(config.optJSONObject("onnuri_native"));
            igawInter = new NetworkConfig(config.optJSONObject("igaw_inter"));
            mezzoRichInter = new AgeTargetedConfig(config.optJSONObject("mezzo_rich_inter"));
        }
    }

    /**
     * Reads the "point_full" settings on demand from the stored JSON. context is used only for the
     * button title fallback.
     */
    public class PointFullConfig {

        protected Context context = null;
        protected JSONObject data3 = null;

        public PointFullConfig(Context context) {
            this.context = context;
        }

        public String getPopup01ImageUrl() {
            String value = "";
            if (this.data3 != null) {
                value = this.data3.optString("popup01_image_url", "");
            }
            return value;
        }

        /**
         * With no data the result is true. Once data is set, a missing popup01_status reads as 0,
         * so the result becomes false.
         */
        public boolean isExtendEnabled() {
            boolean value = true;
            if (this.data3 != null) {
                value = this.data3.optInt("popup01_status", 0) != 0;
            }
            return value;
        }

        public String getPopup02ImageUrl() {
            String value = "";
            if (this.data3 != null) {
                value = this.data3.optString("popup02_image_url", "");
            }
            return value;
        }

        /**
         * Falls back to a string resource when the key is missing or empty; for example, "" gives
         * the resource text. context must be non-null at this point.
         */
        public String getButtonTitle() {
            String value = null;
            if (this.data3 != null) {
                value = this.data3.optString("popup_button_title", null);
            }
            if (value == null || value.isEmpty()) {
                value = context.getString(R.string.point_full_dialog_positive_text);
            }
            return value;
        }

        public PointFullConfig setData3(JSONObject data3) {
            this.data3 = data3;
            return this;
        }

    }

    /**
     * Reads the settings that loadExtraPoint stores. Two of the text getters fall back to string
     * resources.
     */
    public class BeginnerConfig {

        protected JSONObject data2 = null;
        protected Context context;

        public BeginnerConfig(Context context) {
            this.context = context;
        }

        public String getButtonTitle() {
            String value = null;
            if (this.data2 != null) {
                value = this.data2.optString("button_title", null);
            }
            if (value == null || value.isEmpty()) {
                value = context.getString(R.string.reward_wifi_usage_extra_point_title);
            }
            return value;
        }

        public int getPopupIgnoredDay() {
            int value = 0;
            if (this.data2 != null) {
                value = this.data2.optInt("popup_ignored_day", 0);
            }
            return value;
        }

        public String getPopupMessage() {
            String value = null;
            if (this.data2 != null) {
                value = this.data2.optString("popup_meesage", null);
            }
            if (value == null || value.isEmpty()) {
                value = context.getString(R.string.reward_wifi_usage_extra_point_popup_message);
            }
            return value;
        }

        /**
         * Unlike the other text getters, this one has no resource fallback. It returns null when
         * no data is set or the key is missing.
         */
        public String getPositiveTitle() {
            String value = null;
            if (this.data2 != null) {
                value = this.data2.optString("popup_positive_title", null);
            }

            return value;
        }

        /**
         * Stays false until data is set and popup_status is nonzero.
         */
        public boolean isPopupEnabled() {
            boolean value = false;
            if (this.data2 != null) {
                value = this.data2.optInt("popup_status", 0) != 0;
            }
            return value;
        }

        public BeginnerConfig setData2(JSONObject data2) {
            this.data2 = data2;
            return this;
        }

    }

    /**
     * Holds the "beginner" object stored by loadBeginner.
     */
    public class PopupPeriodConfig {

        protected JSONObject data = null;

        public int getPeriod() {
            int value = 0;
            if (this.data != null) {
                value = this.data.optInt("period", 0);
            }
            return value;
        }

        public int getPopupAdCount() {
            // Defaults to 10 here, separate from the outer popupAdCount default of 5. The two
            // values share a key name but come from different levels of the JSON.
            int value = 10;
            if (this.data != null) {
                value = this.data.optInt("popup_ad_count", 10);
            }
            return value;
        }

        public PopupPeriodConfig setData(JSONObject data) {
            this.data = data;
            return this;
        }

    }

    public class SelfPopupAd {

        protected JSONObject data = null;

        public String getAction() {
            String value = "";
            if (this.data != null) {
                value = this.data.optString("action", "");
            }
            return value;
        }

        public String getImageUrl() {
            String value = "";
            if (this.data != null) {
                value = this.data.optString("image_url", "");
            }
            return value;
        }

        public boolean isEnabled() {
            // Enabled by default with no data. Once data is set, a missing status reads as 0 and
            // disables it.
            boolean value = true;
            if (this.data != null) {
                value = this.data.optInt("status", 0) != 0;
            }
            return value;
        }

        public SelfPopupAd setData(JSONObject data) {
            this.data = data;
            return this;
        }
    }

}
