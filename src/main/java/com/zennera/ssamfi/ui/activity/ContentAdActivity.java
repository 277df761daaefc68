/*
 * Shows a content ad page inside a WebView, using a URL passed in the launching intent, with an
 * inline progress bar, a warning view for network errors and a JavaScript bridge. onCreate reads
 * the intent extras. initWebView then wires the views, settings and clients. loadContent either
 * calls initUser when the user prefs are incomplete or loads pageUrl. Each page start sets the
 * volatile trustedPage flag by comparing the new URL with pageUrl, and several bridge methods
 * return early while it is false. Geolocation prompts store their origin and callback so that
 * broadcastLocationGranted can answer them later. Closing usually goes through finish, which
 * returns to LauncherActivity2 unless ParentType was 1.
 */
package com.zennera.ssamfi.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zennera.ssamfi.LauncherActivity2;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

public class ContentAdActivity extends BaseActivity {
    /**
     * Set by onGeolocationPermissionsShowPrompt and read by broadcastLocationGranted, which may
     * run only after a permission request returns.
     */
    private String geoOrigin = null;
    private GeolocationPermissions.Callback geoCallback = null;
    // views
    private WebView webView = null;
    private WarningView warningView = null;
    private ProgressBar contentProgress = null;
    private ProgressBar webProgress = null;
    // data
    private int parentType = 2;
    /**
     * Comes from EXTRA_CONTENT_AD_ID and may be null when that extra is absent, which is why
     * startLauncher and the bridge getAdId check for null.
     */
    private String adId = "";
    /**
     * onCreate replaces this with EXTRA_CONTENT_AD_IDX, defaulting to 0; loadContent logs its
     * analytics event only for values above 0.
     */
    private int adPushIndex = -1;
    private String pageUrl = "";
    /**
     * Written on the UI thread in onPageStarted and read by bridge methods that the WebView calls
     * on its own background thread, so volatile makes each new value visible to those calls.
     */
    private volatile boolean trustedPage = false;


    @Override
    protected int getLayoutId() {
        return R.layout.content_ad_activity;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Replaces the up arrow with a close icon, because the home button closes the screen
        // through finish rather than going back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_36dp);
    }

    @Override
    public void onBackPressed() {
        // Back pops the WebView history first and closes the activity only when there is no page
        // to return to.
        handleBack();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Launcher Activity 를 시작한다.
     * @param intent 컨텐츠 광고를 이용한 액티비티로 부터 진입한 intent
     */
    public void startLauncher(Intent intent){
        // Reusing the incoming intent keeps its extras and action and redirects it to
        // LauncherActivity2 with CLEAR_TOP; when there is no intent, a fresh one is built and also
        // gets NEW_TASK.
        if(intent != null) {
            intent.setClass(this, LauncherActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
            intent = new Intent();
            intent.setClass(this, LauncherActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // EXTRA_PUSH_ID is filled only when it is absent or empty and adId is present; if
        // md5WithTimestamp throws, the extra stays unset and the launch still goes ahead.
        String checkId = intent.getStringExtra("EXTRA_PUSH_ID");
        if(checkId == null || checkId.isEmpty()) {
            if (adId != null && !adId.isEmpty()) {
                try {
                    intent.putExtra("EXTRA_PUSH_ID", DeviceUtils.md5WithTimestamp(adId));
                } catch (Exception e) {

                }
            }
        }
        startActivity(intent);
        // Calls super.finish directly, because this class's finish would call startLauncher again
        // whenever parentType is not 1.
        super.finish();
    }
    public void finishWithAction(String action){
        // A null or empty action leaves the intent untouched; with both a null intent and no
        // action, startLauncher receives null and builds its own intent.
        Intent intent = getIntent();
        if(action != null && !action.isEmpty()){
            if(intent == null) {
                // action 을 설정한다
                intent = new Intent();
                intent.setAction(action);
            }else{
                // action 을 설정한다
                intent.setAction(action);
            }
        }
        // 런처 액티비티를 시작한다
        startLauncher(intent);
    }
    @Override
    public void finish() {
        // With parentType 1 the activity closes and returns to its caller; otherwise startLauncher
        // replaces it with the launcher and ends it through super.finish.
        if(parentType == 1)
            super.finish();
        else startLauncher(getIntent());
    }

    public void handleBack(){
        // Also reached from the bridge's back() through webView.post, so it runs on the UI thread.
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }
    protected void showWebView(){
        // Each visibility is written only when it differs, and the two show methods toggle webView
        // and warningView so that only one of them is visible.
        if(warningView.getVisibility() != View.GONE) warningView.setVisibility(View.GONE);
        if(webView.getVisibility() != View.VISIBLE) webView.setVisibility(View.VISIBLE);
    }
    protected void showWarningView(){
        if(webView.getVisibility() != View.GONE) webView.setVisibility(View.GONE);
        if(warningView.getVisibility() != View.VISIBLE) warningView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void showNetworkError(ApiException e){
        dismissLoadingDialog();
        // A null exception gives the retry text with "(code:UNKNOWN ERROR)"; code -1 gives the
        // retry text with "(code:-1)"; any other code, for example 500, gives the exception's
        // localized message followed by "(code:500)".
        String reply = e == null ? String.format("%s\n(code:UNKNOWN ERROR)",
                getString(R.string.http_net_error_retry_message)) :
                e.getCode() == -1 ? String.format("%s\n(code:%d)",
                        getString(R.string.http_net_error_retry_message), e.getCode()) :
                        String.format("%s\n(code:%d)", e.getLocalizedMessage(), e.getCode());
        warningView.setTitle(R.string.http_net_error);
        warningView.setSubtitle(reply);
        warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
        // Tapping anywhere on the warning view retries through loadContent, which switches back to
        // the web view only when the user prefs are complete.
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });
        showWarningView();
    }

    @Override
    protected void reloadContent() {
        // Hides the inline spinner before reloading, so it does not stay visible over the page.
        dismissLoadingDialog();
        loadContent();
    }

    @Override
    protected void broadcastLocationGranted(boolean granted) {
        super.broadcastLocationGranted(granted);

        // With permission granted but location services off, a dialog offers the settings screen,
        // and the page's request is denied at once without waiting for the user's choice, so the
        // page has to ask again.
        if(granted){
            if(!CommonUtils.isLocationEnabled(this)){
                new AlertDialog.Builder(this)
                        .setMessage(R.string.location_service_warning)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    openLocationSettings();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();

                if(geoCallback != null)
                    geoCallback.invoke(geoOrigin, false, false);

            }else{
                if(geoCallback != null){
                    // The third argument false tells the WebView not to retain the decision, so
                    // each later prompt from the origin comes back through this path.
                    geoCallback.invoke(geoOrigin, true, false);
                }
            }
        } else{
            if(geoCallback != null)
                geoCallback.invoke(geoOrigin, false, false);
        }
    }

    @Override
    public void showLoadingDialog(){
        // Shows the inline progress bar instead of a dialog; contentProgress stays null until
        // initWebView runs, and the catch absorbs calls made before then.
        try{
            contentProgress.setVisibility(View.VISIBLE);
        }catch(Exception e){
        }
    }
    @Override
    public void dismissLoadingDialog(){
        try{
            contentProgress.setVisibility(View.GONE);
        }catch(Exception e){
        }
    }
    /**
     * Must run before loadContent, showWebView, showWarningView or showNetworkError, because they
     * dereference the views found here.
     */
    protected void initWebView(){
        contentProgress = (ProgressBar) this.findViewById(R.id.content_ad_progressbar);
        webProgress = (ProgressBar) this.findViewById(R.id.web_loading_progressbar);
        warningView = (WarningView) this.findViewById(R.id.content_ad_warning_view);
        warningView.setIconResource(R.drawable.reward_loading_icon);
        webView = (WebView) this.findViewById(R.id.content_ad_webview);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true); // 자바 스크립트를 사용 할 것인가.
        webSettings.setSupportZoom(true);
        // A wide viewport with overview mode fits the page to the screen width, and pinch zoom
        // works while the on-screen zoom buttons stay hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Exposes the bridge to every page in this WebView under the JavaScript name "freefi"; the
        // only limit is the per-method trustedPage checks.
        webView.addJavascriptInterface(new WebBridge(this), "freefi");
        webView.setWebViewClient(new WebViewClient() {
            String fallbackUrlKey = "browser_fallback_url";
            String prefixedFallbackUrlKey = "S.browser_fallback_url";

            // Tries the plain fallback key, then the S.-prefixed one, then the intent's package
            // through openMarket; it returns false for a null intent or when none of these
            // applies, leaving the URL to the WebView.
            public boolean resolveIntentFallback(WebView view, Intent intent) {
                if (intent == null) return false;
                String fallbackUrl = intent.getStringExtra(fallbackUrlKey);
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                } else {
                    fallbackUrl = intent.getStringExtra(prefixedFallbackUrlKey);
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    } else {
                        String pkg = intent.getPackage();
                        if(pkg != null && !pkg.isEmpty()){
                            openMarket(pkg);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the page progress bar and shows the loaded page's title in the toolbar in
                // place of the loading title.
                try{
                    // stop progress bar
                    if(webProgress.getVisibility() != View.GONE) webProgress.setVisibility(View.GONE);
                    // set title text
                    if(getSupportActionBar() != null){
                        getSupportActionBar().setTitle(view.getTitle());
                    }
                }catch(Exception e){
                    // NOP
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed at every page start, including redirects and history moves, by
                // comparing url with pageUrl through isSameHost, so bridge calls reflect the
                // latest page.
                trustedPage = isSameHost(url, pageUrl);
                try{
                    // start progress bar
                    if(webProgress.getVisibility() != View.VISIBLE) webProgress.setVisibility(View.VISIBLE);
                    // set default title text
                    if(getSupportActionBar() != null){
                        getSupportActionBar().setTitle(R.string.content_ad_title_loading);
                    }
                }catch(Exception e){
                    // NOP.
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only hides the progress bar; a failed page load does not switch to the warning
                // view.
                try{
                    // hide progress
                    if(webProgress.getVisibility() != View.GONE) webProgress.setVisibility(View.GONE);
                }catch(Exception e){
                    // NOP
                }
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request overload delegates to the string overload so both share one scheme
                // check; a null request or URL lets the WebView load normally.
                if (request != null && request.getUrl() != null) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null && url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding BROWSABLE and clearing component and selector leave
                            // resolution to activities that accept browsable intents instead of a
                            // component named in the URL.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        // If parseUri throws, intent is still null and the fallback returns false;
                        // if startActivity throws, the parsed intent is passed on so its fallback
                        // URL or package can be tried.
                        return resolveIntentFallback(view, intent);
                    }
                }else if(url != null && url.startsWith("market://")){
                    try {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            final String pkgKey = "id";
                            String lookupPkg = uri.getQueryParameter(pkgKey);
                            if (lookupPkg != null && !lookupPkg.isEmpty()) {
                                openMarket(lookupPkg);
                                return true;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if(url != null && url.startsWith("https://play.google.com/store/apps/details")) {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        final String pkgKey = "id";
                        String lookupPkg = uri.getQueryParameter(pkgKey);
                        if (lookupPkg != null && !lookupPkg.isEmpty()) {
                            try {
                                openMarket(lookupPkg);
                                return true;
                            }catch(Exception e){
                                return false;
                            }
                        }
                    }
                }
                // Every other URL, including ordinary http and https pages, stays in the WebView.
                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The origin and callback are stored before any request so the permission result
                // can answer them; when the permission is already held, they are answered at once.
                geoOrigin = origin;
                geoCallback = callback;
                if(PermissionHelper.hasLocationPermission(ContentAdActivity.this)) {
                    broadcastLocationGranted(true);
                }else {
                    PermissionHelper.requestLocationPermission(ContentAdActivity.this);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the default alert with a themed dialog that cannot be cancelled, so the
                // JsResult is always confirmed and the page's blocked script resumes.
                new AlertDialog.Builder(new ContextThemeWrapper(ContentAdActivity.this, R.style.Theme_SsamFi))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // No maps to cancel, so the script's confirm() returns false, and Yes maps to
                // confirm, which returns true.
                new AlertDialog.Builder(new ContextThemeWrapper(ContentAdActivity.this, R.style.Theme_SsamFi))
                        .setMessage(message)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and drives the thin page bar, which is separate
                // from contentProgress.
                webProgress.setProgress(newProgress);
            }
        });
    }
    protected void loadContent(){
        // This local adId from UserPrefs.getAdId hides the field adId taken from the intent; only
        // the local value is checked below.
        String adId = UserPrefs.getAdId(this);
        // If the service cannot be used, or any of the reward id, service id or ad id is missing,
        // initUser runs and the page is not loaded on this path.
        if(!UserPrefs.getInstance(this).canUseService()
                || !UserPrefs.hasRewardId(this) || !UserPrefs.hasServiceId(this)
                || adId == null || adId.isEmpty()){
            initUser();
        }else {
            showWebView();
            webView.loadUrl(pageUrl);
            // For example, an index of 3 formats ga_content_ad_action with "3" before the event is
            // passed to applyAppStrings; a failure there does not stop the page load.
            if(adPushIndex > 0){
                try {
                    applyAppStrings(
                            getString(R.string.ga_content_ad),
                            getString(R.string.ga_content_ad_action,
                                    String.valueOf(adPushIndex)),
                            getString(R.string.ga_content_ad_action_show)
                    );
                }catch(Exception e){
                    // NOP
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the intent is checked, so the event is recorded even when the activity
        // closes straight away.
        applyAppInt(R.string.ga_content_ad);
        Intent intent = getIntent();
        if(intent != null){
            parentType = intent.getIntExtra("ParentType", 2);
            adId = intent.getStringExtra("EXTRA_CONTENT_AD_ID");
            adPushIndex = intent.getIntExtra("EXTRA_CONTENT_AD_IDX", 0);
            intent.getStringExtra("EXTRA_CONTENT_AD_TITLE");
            pageUrl = intent.getStringExtra("EXTRA_CONTENT_AD_PAGE_URL");
            // A missing URL closes the screen at once, and with the default parentType it goes to
            // the launcher; initWebView never runs, so webView stays null, which onDestroy checks.
            if(pageUrl == null || pageUrl.isEmpty()) finish();
            else {
                initWebView();
                loadContent();
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) also removes the WebView's disk cache files.
        if(webView != null)
            webView.clearCache(true);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // The close button calls finish directly and skips the WebView history, unlike back.
            finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * JavaScript calls these methods on a WebView background thread; refresh and back post their
     * work to webView so it runs on the UI thread, and context is the activity itself.
     */
    public class WebBridge {
        protected Context context;
        public WebBridge(Context context){
            this.context = context;
        }

        /* ***************************************************************************
         * 사용자 및 서비스 ID 조회
         * ***************************************************************************
         * 1. Javascript 로부터의 객체 접근
         * 2. 지원항목
         *  - getUserId() : User ID
         *  - getGoogleAdId() : AdId for Google
         *  - getRewardId() : 리워드 ID
         *  - getServiceId() : 서비스 ID
         * ***************************************************************************/
        @JavascriptInterface
        public String getUserId(){
            // Returns an empty string, not null, while trustedPage is false, so the script sees ""
            // in that case.
            if (!trustedPage) return "";
            return UserPrefs.getInstance(context).getActiveId();
        }
        @JavascriptInterface
        public String getGoogleAdId(){
            if (!trustedPage) return "";
            String result = UserPrefs.getAdId(context);
            // A null ad id becomes "" so JavaScript receives a string.
            if(result == null) result = "";
            return result;
        }
        @JavascriptInterface
        public String getRewardId(){
            if (!trustedPage) return "";
            return UserPrefs.getRewardId(context);
        }
        @JavascriptInterface
        public String getServiceId() { return UserPrefs.getServiceId(context); }


        @JavascriptInterface
        public int getAppVersion(){
            return DeviceUtils.getVersionCode(context);
        }
        @JavascriptInterface
        public int getRegisteredAppVersion(){
            return DeviceUtils.getSavedAppVersion(context);
        }
        @JavascriptInterface
        public int getNetworkType(){
            // Returns 1 for Wi-Fi, 0 for mobile and -1 for no connection; Wi-Fi is checked first,
            // so a device with both reports 1.
            if(NetworkUtils.isWifiConnected(context)){
                return 1;
            }else if(NetworkUtils.isMobileConnected(context)){
                return 0;
            }else{
                return -1;
            }
        }
        @JavascriptInterface
        public boolean isWifiConnected(){
            // Any exception from the network check is reported to the page as false.
            try {
                return NetworkUtils.isWifiConnected(context);
            }catch(Exception e){
                return false;
            }
        }

        /* ***************************************************************************
         * 웹 앱에서 발생할 수 있는 이벤트 처리
         * ***************************************************************************
         * 1. Javascript 로부터의 객체 접근
         * 2. 지원항목
         *  - refresh() : 웹 앱을 재로딩하도록 요청한다
         *  - finish() : 현재 Activity 를 종료하도록 요청한다
         *  - finish(string action) : 현재 Activity 를 종료하고, Launcher Intent 의 action 을 지정할 수 있다
         *  - back() : 현재 페이지의 이전 페이지를 요청한다
         *  - goCouponStoreBox() : 아무 동작도 하지 않는다
         *  - removeContentAd(String adId) : 아무 동작도 하지 않는다
         * ***************************************************************************/
        @JavascriptInterface
        public void refresh(){
            if (!trustedPage) return;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            });
        }
        @JavascriptInterface
        public void finish(){
            if (!trustedPage) return;
            // Follows the parentType rule of the activity's finish.
            ContentAdActivity.this.finish();
        }
        @JavascriptInterface
        public void finish(String action){
            if (!trustedPage) return;
            // Always goes to the launcher whatever parentType is, with the action set on the
            // intent when it is non-empty.
            ContentAdActivity.this.finishWithAction(action);
        }

        @JavascriptInterface
        public void back(){
            if (!trustedPage) return;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    handleBack();
                }
            });
        }

        @JavascriptInterface
        public void showToast(String msg){
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void showToast(String msg, int duration){
            // duration goes straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
            // Toast.LENGTH_LONG.
            Toast.makeText(context, msg, duration).show();
        }
        @JavascriptInterface
        public void goPlayStore(){
            if (!trustedPage) return;
            openMarketForThisApp();
        }
        @JavascriptInterface
        public void goPlayStore(String pkgName){
            if (!trustedPage) return;
            openMarket(pkgName);
        }
        @JavascriptInterface
        public int getAdPushId(){
            // Returns 0 when the intent had no EXTRA_CONTENT_AD_IDX.
            return adPushIndex;
        }
        @JavascriptInterface
        public String getAdId(){
            // The intent's ad id, with null mapped to "".
            return adId == null ? "" : adId;
        }
        @JavascriptInterface
        public void goCouponStoreBox(){
            // NOP
        }
        @JavascriptInterface
        public void removeContentAd(String adId){
            // NOP
        }
    }
}
