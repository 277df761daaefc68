package com.zennera.ssamfi.config;

import android.content.Context;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.wifi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 오퍼월 설정 정보
 *
 */
public class OfferwallInfo {

    protected Context context = null;

    // 컨텐츠 광고 설정
    protected ContentAdInfo contentAd = null;

    // 선물상자 비우기
    protected GiftRemove giftRemove = null;

    // 오퍼월 정보
    protected List<OfferwallItem> items = null;

    // 기본 오퍼월 인덱스
    protected int defaultOfferwall = 0;

    // 랜덤 오퍼월 리스트
    protected JSONArray randomOfferwall = null;

    // 오퍼월 선물 사용유무
    protected boolean offerwallGiftEnabled = false;

    // 오퍼월 선물 신청 안내문구
    protected String offerwallGiftCheckoutInfo = "";

    // 오퍼월 선물 안내문구
    protected String offerwallGiftWarning = "";

    // 전체포인트 타이틀
    protected String totalPointTitle = "";

    // 오퍼월포인트 타이틀
    protected String offerwallPointTitle = "";

    /**
     * The message starts as "" and changes only through setMessage or applyJson.
     */
    public static class GiftRemove {
        public static String giftRemoveMessageKey = "gift_remove_message";

        // 선물 비우기 문구
        protected String message = "";

        /**
         * 선물 비우기 문구 가져오기
         *
         * @return 선물 비우기 문구
         */
        public String getMessage() {
            return this.message;
        }

        /**
         * 선물 비우기 문구 설정
         *
         * @param message 선물 비우기 문구
         */
        public GiftRemove setMessage(String message) {
            this.message = message;

            return this;
        }

        /**
         * json object 값 적용
         *
         * @param json json object 값
         */
        public GiftRemove applyJson(JSONObject json) {
            if (null != json) {
                // A missing key sets "", replacing any earlier message. A null json keeps it.
                setMessage(json.optString(giftRemoveMessageKey, ""));
            }

            return this;
        }
    }

    /**
     * The extra data is kept as JSON text so the item stays Serializable, since JSONObject itself
     * does not implement Serializable.
     */
    public static class OfferwallItem implements Serializable{
        // 아이템 타입
        protected int type = 0;

        // 아이템 타이틀
        protected String title = "";

        // 아이템 설명
        protected String desc = "";

        // 추가 데이터(JSON TEXT)
        protected String extraJson = null;

        /**
         * Type codes match applyItems: 1 is MinSdkItem, 2 is TabItem, 3 is a plain item and 4 is
         * DetailItem.
         */
        public OfferwallItem(int type) {
            this.type = type;
        }

        /**
         * 아이템 설명 가져오기
         */
        public String getDesc() {
            return desc;
        }

        /**
         * 아이템 추가 데이터 가져오기
         */
        public JSONObject getExtra() {
            // Each call parses a new object, so edits to the returned JSONObject are not stored
            // back. Null means the text is unset, empty or unparsable.
            if (null == this.extraJson || this.extraJson.isEmpty()) {
                return null;
            } else {
                try {
                    return new JSONObject(this.extraJson);
                } catch (JSONException ignore) { }

                return null;
            }
        }

        /**
         * 아이템 타이틀 가져오기
         */
        public String getTitle() {
            return title;
        }

        /**
         * 아이템 타입 가져오기
         *
         * @return 아이템 타입
         */
        public int getType() {
            return type;
        }

        /**
         * 아이템 설명 설정하기
         *
         * @param desc 아이템 설명
         */
        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * 아이템 추가 데이터 설정
         *
         * @param json json 포맷 데이터
         */
        public void setExtra(JSONObject json) {
            // A null json leaves the previous extra text in place rather than clearing it.
            if (null != json) {
                this.extraJson = json.toString();
            }
        }

        /**
         * 아이템 타이틀 설정하기
         *
         * @param title 아이템 타이틀
         */
        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class MinSdkItem extends OfferwallItem {

        public MinSdkItem() {
            super(1);
        }

        public int getMinSdkVersion() {
            // 21 is used both when extra is absent and when it lacks "min_sdk_version".
            int minSdkVersion = 21;

            JSONObject extra = getExtra();

            if (null != extra) {
                minSdkVersion = extra.optInt("min_sdk_version", 21);
            }

            return minSdkVersion;
        }
    }

    public static class TabItem extends OfferwallItem {

        public TabItem() {
            super(2);
        }

        public boolean isTabEnabled() {
            boolean tabStatus = false;

            JSONObject extra = getExtra();

            if (null != extra) {
                // Any non-zero value enables the tab, so 2 also gives true. A missing key gives
                // false.
                tabStatus = extra.optInt("tab_status", 0) != 0;
            }

            return tabStatus;
        }

        public int getViewType() {
            int viewType = 0;

            JSONObject extra = getExtra();

            if (null != extra) {
                viewType = extra.optInt("view_type", 0);
            }

            return viewType;
        }
    }

    public static class DetailItem extends OfferwallItem {

        public DetailItem() {
            super(4);
        }

        public String getDetailConfirmText() {
            String detailConfirmText = "";

            JSONObject extra = getExtra();

            if (null != extra) {
                detailConfirmText = extra.optString("detail_confirm_text", "");
            }

            return detailConfirmText;
        }
    }

    /**
     * The base notification keys and the content_ad_ keys are read from one JSON object.
     */
    @Deprecated
    public static class ContentAdInfo extends NotificationOptions {
        public static String contentAdUrlKey = "content_ad_url";

        public static String contentAdIdKey = "content_ad_id";

        public static String contentAdIdxKey = "content_ad_idx";

        public static String contentAdStartAtKey = "content_ad_start_at";

        public static String contentAdEndAtKey = "content_ad_end_at";

        public static String contentAdTitleKey = "content_ad_title";

        public static String contentAdImageKey = "content_ad_image";

        public static String contentAdTextKey = "content_ad_text";

        public static String contentAdSummaryTextKey = "content_ad_summary_text";

        public ContentAdInfo(Context context) {
            super(context);
        }

        @Override
        public NotificationOptions applyJson(JSONObject json) throws Exception {
            // This routes to applyContentAd, so callers of either method get both the base and the
            // ad fields.
            applyContentAd(json);

            return this;
        }

        public ContentAdInfo applyContentAd(JSONObject json) throws Exception {
            if (null != json) {
                // The base keys such as status and content_title are applied first, from the same
                // object.
                super.applyJson(json);

                setContentAdUrl(json.optString(contentAdUrlKey, ""));

                setContentAdId(json.optString(contentAdIdKey, ""));

                // An absent index becomes -1, unlike the string keys, which become "".
                setContentAdIdx(json.optInt(contentAdIdxKey, -1));

                setStartAt(json.optString(contentAdStartAtKey, ""));

                setEndAt(json.optString(contentAdEndAtKey, ""));

                String contentAdTitle = json.optString(contentAdTitleKey, "");

                String contentAdImage = json.optString(contentAdImageKey, "");

                String contentAdText = json.optString(contentAdTextKey, "");

                String contentAdSummaryText = json.optString(contentAdSummaryTextKey, "");
            }

            return this;
        }

        public ContentAdInfo setContentAdId(String contentAdId) {

            return this;

        }

        public ContentAdInfo setContentAdIdx(int contentAdIdx) {

            return this;

        }

        public ContentAdInfo setContentAdUrl(String contentAdUrl) {

            return this;

        }

        public ContentAdInfo setEndAt(String contentAdEndAt) {
            // A null or empty string, or a failed parse, leaves 0 as the millis value.
            long endAtMillis = 0;

            try {
                if (null != contentAdEndAt && !contentAdEndAt.isEmpty()) {
                    Calendar endAtCalendar = CommonUtils.parseCalendar(contentAdEndAt, "yyyy-MM-dd HH:mm:ss");

                    endAtMillis = endAtCalendar.getTimeInMillis();
                }
            } catch (Exception ignore) { }

            return this;
        }

        public ContentAdInfo setStartAt(String contentAdStartAt) {
            long startAtMillis = 0;

            try {
                if (null != contentAdStartAt && !contentAdStartAt.isEmpty()) {
                    Calendar startAtCalendar = CommonUtils.parseCalendar(contentAdStartAt, "yyyy-MM-dd HH:mm:ss");

                    startAtMillis = startAtCalendar.getTimeInMillis();
                }
            } catch (Exception ignore) { }

            return this;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * These default items apply until applyItems receives a non-null array. Their order is
     * DetailItem (4), TabItem (2), then a plain type 3.
     */
    public OfferwallInfo(Context context) {
        this.context = context;

        /**
         * 컨텐츠 광고 아이템 생성
         */
        this.contentAd = new ContentAdInfo(this.context);

        /**
         * 선물상자 비우기 생성
         */
        this.giftRemove = new GiftRemove();

        /**
         * 오퍼월 아이템 생성
         */
        this.items = new ArrayList<>();

        // 상세 보기 아이템 추가
        items.add(new DetailItem());

        // 오퍼월 탭뷰 아이템 추가
        items.add(new TabItem());

        // 타입 3 아이템 추가
        items.add(new OfferwallItem(3));
    }

    /**
     * 기본 오퍼월 인덱스 가져오기
     *
     * @return 기본 오퍼월 인덱스
     */
    public int getDefaultOfferwall() {
        return this.defaultOfferwall;
    }

    /**
     * 선물상자 비우기 가져오기
     */
    public GiftRemove getGiftRemove() {
        return this.giftRemove;
    }

    /**
     * 오퍼월 선물 신청 가이드 정보 가져오기
     *
     * @return 오퍼월 선물 신청 가이드 정보
     */
    public String getOfferwallGiftCheckoutInfo() {
        // applyJson stores "" for a missing key, so the bundled text is shown whenever the server
        // omits it.
        if (null == this.offerwallGiftCheckoutInfo || this.offerwallGiftCheckoutInfo.isEmpty()) {
            return this.context.getString(R.string.gift_checkout_purchase_type_offerwall_point_info);
        }

        return this.offerwallGiftCheckoutInfo;
    }

    /**
     * 오퍼윌 선물신청 사용여부
     *
     * @return 오퍼월 선물신청 사용여부
     *
     */
    public boolean isOfferwallGiftEnabled() {
        return this.offerwallGiftEnabled;
    }

    /**
     * 오퍼월 선물신청 안내문구 가져오기
     *
     * @return 오퍼월 선물신청 안내문구
     */
    public String getOfferwallGiftWarning() {
        if (null == this.offerwallGiftWarning || this.offerwallGiftWarning.isEmpty()) {
            return this.context.getString(R.string.reward_main_offerwall_gift_warning01);
        }

        return this.offerwallGiftWarning;
    }

    /**
     * 오퍼월포인트 타이틀 가져오기
     *
     * @return 오퍼월포인트 타이틀
     */
    public String getOfferwallPointTitle() {
        if (null == this.offerwallPointTitle || this.offerwallPointTitle.isEmpty()) {
            return this.context.getString(R.string.reward_main_offerwall_point_title);
        }

        return this.offerwallPointTitle;
    }

    /**
     * 오퍼월 아이템 목록 가져오기
     *
     * @return 오퍼월 아이템 목록
     */
    public List<OfferwallItem> getItems() {
        // This returns the live list. After applyItems swaps in a new list, references obtained
        // earlier still point to the old one.
        return this.items;
    }

    /**
     * 오퍼월 랜덤 리스트 가져오기
     *
     * @return 오퍼월 랜덤 리스트
     */
    public JSONArray getRandomOfferwall() {
        return this.randomOfferwall;
    }

    /**
     * 전체포인트 타이틀 가져오기
     */
    public String getTotalPointTitle() {
        if (null == this.totalPointTitle || this.totalPointTitle.isEmpty()) {
            return this.context.getString(R.string.reward_main_total_point_title);
        }

        return this.totalPointTitle;
    }

    /**
     * 기본 오퍼월 설정
     *
     * @param defaultOfferwall 기본 오퍼월
     */
    public OfferwallInfo setDefaultOfferwall(int defaultOfferwall) {
        this.defaultOfferwall = defaultOfferwall;

        return this;
    }

    /**
     * 선물상자 비우기 설정
     *
     * @param json JSON Object 데이터
     */
    public OfferwallInfo applyGiftBox(JSONObject json) {
        // A null json keeps the current message. A non-null one without the key resets it to "".
        if (null != json) {
            try {
                this.giftRemove.applyJson(json);
            } catch (Exception ignore) { }
        }

        return this;
    }

    /**
     * JSON 데이터로 설정 값들을 설정한다.
     *
     * @param json JSON 설정 값
     */
    public OfferwallInfo applyJson(JSONObject json) throws Exception {
        // Missing arrays keep the current items and random list. Missing strings reset to "", so
        // their getters show resource texts, and a missing default_offerwall resets to 0.
        if (null != json) {
            // 사용여부 설정
            this.setStatus(json.optInt("status", 0));

            // 컨텐츠 광고 설정
            this.applyContentAd(json.optJSONObject("push"));

            // 선물상자 비우기
            this.applyGiftBox(json.optJSONObject("gift_box"));

            // 오퍼월 설정
            this.applyItems(json.optJSONArray("offerwall"));

            // 기본 오퍼월 설정
            this.setDefaultOfferwall(json.optInt("default_offerwall", 0));

            // 랜덤 오퍼월 설정
            this.setRandomOfferwall(json.optJSONArray("random_offerwall"));

            // 오퍼월 선물 사용여부 설정
            this.setOfferwallGiftEnabled(json.optInt("offerwall_gift_status", 0));

            // 오퍼월 선물 신청 안내문구 설정
            this.setOfferwallGiftCheckoutInfo(json.optString("offerwall_gift_checkout_info", ""));

            // 오퍼월 선물신청 안내문구 설정
            this.setOfferwallGiftWarning(json.optString("offerwall_gift_warning", ""));

            // 전체포인트 타이틀 설정
            this.setTotalPointTitle(json.optString("total_point_title", ""));

            // 오퍼월포인트 타이틀 설정
            this.setOfferwallPointTitle(json.optString("offerwall_point_title", ""));
        }

        return this;
    }

    public OfferwallInfo setOfferwallGiftCheckoutInfo(String offerwallGiftCheckoutInfo) {
        this.offerwallGiftCheckoutInfo = offerwallGiftCheckoutInfo;

        return this;
    }

    public OfferwallInfo setOfferwallGiftEnabled(int offerwallGiftStatus) {
        // Any non-zero status enables the gift, so 2 gives true.
        this.offerwallGiftEnabled = offerwallGiftStatus != 0;

        return this;
    }

    public OfferwallInfo setOfferwallGiftWarning(String offerwallGiftWarning) {
        this.offerwallGiftWarning = offerwallGiftWarning;

        return this;
    }

    public OfferwallInfo setOfferwallPointTitle(String offerwallPointTitle) {
        this.offerwallPointTitle = offerwallPointTitle;

        return this;
    }

    /**
     * 오퍼월 아이템 설정하기
     *
     * @param offerwallItems 오퍼월 아이템 설정
     */
    public OfferwallInfo applyItems(JSONArray offerwallItems) {
        // A null array keeps the current list, including the constructor defaults. Any non-null
        // array replaces it, so [] leaves no items.
        if (null != offerwallItems) {
            // 기존 데이터 삭제
            this.items = new ArrayList<>();

            int count = offerwallItems.length();

            for (int i = 0; i < count; i++) {
                try {
                    // An element that is not an object throws JSONException and is skipped, and
                    // the loop goes on with the next element.
                    JSONObject offerwallItemJson = offerwallItems.getJSONObject(i);

                    // A missing type reads as 0, and 0 or any code outside 1 to 4 is dropped. The
                    // remaining items keep their array order.
                    int itemType = offerwallItemJson.optInt("type", 0);

                    OfferwallItem item = null;

                    if (itemType == 3) {
                        // 타입 3 아이템인 경우
                        item = new OfferwallItem(itemType);
                    } else if(itemType == 1) {
                        // 최소 SDK 버전을 제어하는 아이템
                        item = new MinSdkItem();
                    } else if (itemType == 4) {
                        // 상세 보기 아이템
                        item = new DetailItem();
                    } else if (itemType == 2) {
                        // 오퍼월 탭 아이템인 경우
                        item = new TabItem();
                    }

                    if (null != item) {
                        item.setTitle(offerwallItemJson.optString("title", ""));

                        item.setDesc(offerwallItemJson.optString("desc", ""));

                        // 추가 설정
                        item.setExtra(offerwallItemJson.optJSONObject("extra"));

                        // 아이템 추가
                        this.items.add(item);
                    }
                } catch (JSONException ignore) { }
            }
        }

        return this;
    }

    /**
     * 컨텐츠 광고 정보 설정하기
     *
     * @param json JSON 설정 데이터
     */
    public OfferwallInfo applyContentAd(JSONObject json) {
        if (null != json) {
            try {
                this.contentAd.applyContentAd(json);
            } catch (Exception ignore) { }
        }

        return this;
    }

    /**
     * 랜덤 오퍼월 리스트 설정
     *
     * @param randomOfferwall 랜덤 오퍼월 리스트
     */
    public OfferwallInfo setRandomOfferwall(JSONArray randomOfferwall) {
        // A null array keeps the previous list instead of clearing it. getRandomOfferwall returns
        // null only until a non-null array is set.
        if (null != randomOfferwall) {
            this.randomOfferwall = randomOfferwall;
        }

        return this;
    }

    /**
     * 전체포인트 타이틀 설정
     *
     * @param totalPointTitle 전체포인트 타이틀
     */
    public OfferwallInfo setTotalPointTitle(String totalPointTitle) {
        this.totalPointTitle = totalPointTitle;

        return this;
    }

    public OfferwallInfo setStatus(int status) {

        return this;

    }
}
