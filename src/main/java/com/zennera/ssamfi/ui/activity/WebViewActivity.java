/*
 * Hosts a WebView that loads the URL passed under EXTRA_CONTENT_URL and exposes a JsBridge to page
 * script under the name "freefi". onCreate reads the URL and closes the screen when it is missing.
 * initWebView then wires the settings, the bridge, a WebViewClient and a WebChromeClient, and
 * loadContent checks the stored user data before loading. On every page start the WebViewClient
 * sets trustedPage by comparing the page URL with contentUrl through isSameHost. Many bridge
 * methods return an empty string or do nothing while that flag is false. Store and intent links
 * are handed to other activities, a failed main-frame load swaps the WebView for the WarningView,
 * and a geolocation prompt is held until broadcastLocationGranted resolves it.
 */
package com.zennera.ssamfi.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zennera.ssamfi.LauncherActivity2;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.wifi.R;

import bolts.Continuation;

import java.util.regex.Pattern;

/**
 * The content view must contain the WebView, warning view and both progress bars with the ids
 * initWebView looks up, or the first use of those fields throws.
 */
public abstract class WebViewActivity extends BaseActivity {
    ///////////////////////////////////////////////////////////////////////////
    // Classes for Javascript Interface
    ///////////////////////////////////////////////////////////////////////////
    public class JsBridge {
        protected Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Returns the stored reward id whatever trustedPage holds, as getServiceId does, unlike
         * getUserId and getGoogleAdId below.
         */
        @JavascriptInterface
        public String getRewardId() {
            return UserPrefs.getRewardId(this.context);
        }

        @JavascriptInterface
        public String getServiceId() {
            return UserPrefs.getServiceId(this.context);
        }

        @JavascriptInterface
        public String getUserId() {
            // Any page whose host does not match contentUrl gets an empty string instead of the
            // active id.
            if (!trustedPage) return "";
            return UserPrefs.getInstance(this.context).getActiveId();
        }

        @JavascriptInterface
        public String getGoogleAdId() {
            if (!trustedPage) return "";
            String adId = UserPrefs.getAdId(this.context);
            // A missing ad id becomes an empty string, so the page always receives a string.
            return adId == null ? "" : adId;
        }

        @JavascriptInterface
        public int getAppVersion() {
            // Reports the installed version code, while getRegisteredAppVersion returns the
            // version DeviceUtils saved earlier.
            return DeviceUtils.getVersionCode(this.context);
        }

        @JavascriptInterface
        public int getRegisteredAppVersion() {
            return DeviceUtils.getSavedAppVersion(this.context);
        }

        @JavascriptInterface
        public void showToast(String message, int duration) {
            // The duration is passed straight to Toast, so the page must send Toast.LENGTH_SHORT
            // (0) or Toast.LENGTH_LONG (1).
            Toast.makeText(this.context, message, duration).show();
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public int getNetworkType() {
            // Wi-Fi is tested first, so a device that reports both Wi-Fi and mobile as connected
            // yields 1.
            if (NetworkUtils.isWifiConnected(this.context)) {
                return 1; // 1:wifi, 0:mobile, -1:etc
            }

            if (NetworkUtils.isMobileConnected(this.context)) {
                return 0;
            }

            return -1;
        }

        @JavascriptInterface
        public boolean isWifiConnected() {
            // An exception from the network check becomes false instead of reaching the calling
            // script.
            try {
                return NetworkUtils.isWifiConnected(this.context);
            } catch (Exception e) {
                return false;
            }
        }

        @JavascriptInterface
        public void goAdSync() {
            if (!trustedPage) return;
            // goTnkFactory and goExtranalOfferwall pass the same 201 to finishWithResult, while
            // goMainPoint passes 200.
            finishWithResult(201);
        }

        @JavascriptInterface
        public void goPlayStore(String packageName) {
            if (!trustedPage) return;
            openMarket(packageName);
        }

        @JavascriptInterface
        public void goTnkFactory() {
            if (!trustedPage) return;
            finishWithResult(201);
        }

        @JavascriptInterface
        public void goMainPoint() {
            if (!trustedPage) return;
            finishWithResult(200);
        }

        @JavascriptInterface
        public void finish() {
            if (!trustedPage) return;
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void refresh() {
            if (!trustedPage) return;
            // loadContent touches the WebView, so it is posted to the UI thread instead of running
            // on the bridge thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            });
        }

        @JavascriptInterface
        public void back() {
            if (!trustedPage) return;
            // Posted to the UI thread for the same reason as refresh; the WebView history is
            // walked first and the screen closes only when it is empty.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    goBackOrFinish();
                }
            });
        }

        @JavascriptInterface
        public void goExtranalOfferwall() {
            if (!trustedPage) return;
            finishWithResult(201);
        }

        @JavascriptInterface
        public void goCouponStoreBox() {
        }

        @JavascriptInterface
        public void removeContentAd(String advertisingId) {
        }

        /**
         * The overload without arguments opens the store page of this app instead of a named
         * package.
         */
        @JavascriptInterface
        public void goPlayStore() {
            if (!trustedPage) return;
            openMarketForThisApp();
        }

        @JavascriptInterface
        public void finish(String action) {
            if (!trustedPage) return;
            // Unlike finish(), this restarts the launcher through finishWithAction, carrying the
            // action along.
            finishWithAction(action);
        }

        /**
         * Sends the name of the first account of type "com.google" to the page by calling its
         * returnAccountEmail function. The name must match the email pattern. If no such account
         * exists, or the lookup throws, the method opens the account chooser instead.
         */
        @JavascriptInterface
        public void getAccountEmail() {
            if (!trustedPage) return;
            try {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                AccountManager accountManager = AccountManager.get(this.context);
                final Account[] accounts = accountManager.getAccountsByType("com.google");
                if (accounts.length > 0) {
                    if (emailPattern.matcher(accounts[0].name).matches()) {
                        // evaluateJavascript must run on the UI thread, so an already completed
                        // bolts Task continues on UI_THREAD_EXECUTOR to make the call.
                        bolts.Task.forResult(null)
                                .onSuccessTask(new Continuation<Object, bolts.Task<Void>>() {
                                    @Override
                                    public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                                        webView.evaluateJavascript(
                                                String.format("returnAccountEmail('%s');",
                                                        accounts[0].name),
                                                null);
                                        return null;
                                    }
                                }, bolts.Task.UI_THREAD_EXECUTOR);
                    }
                    // Reached whenever at least one account exists, even if the first name failed
                    // the email pattern. In that case the page gets no callback and no chooser
                    // opens.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only reached when the account list is empty or an exception was caught above.
            openAccountChooser();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////
    public static String EXTRA_CONTENT_URL = "EXTRA_CONTENT_URL";

    /**
     * The origin and callback of the latest geolocation prompt. onGeolocationPermissionsShowPrompt
     * sets them, and broadcastLocationGranted answers with them. A second prompt replaces the
     * first.
     */
    private String pendingGeoOrigin = null;
    private GeolocationPermissions.Callback geoCallback = null;

    private WebView webView = null;
    private WarningView warningView = null;
    private ProgressBar circleProgress = null;
    private ProgressBar horizontalProgress = null;
    /**
     * Set once in onCreate. Besides being the page loadContent opens, it is the reference host
     * that every started page is compared against.
     */
    private String contentUrl = "";
    /**
     * Reset in onPageStarted, set by a main-frame error, and read in onPageFinished, which fires
     * after an error too.
     */
    private boolean loadFailed = false;
    /**
     * Volatile because the UI thread writes it in onPageStarted while bridge methods read it on
     * the WebView's background thread.
     */
    private volatile boolean trustedPage = false;

    ///////////////////////////////////////////////////////////////////////////
    // Functions
    ///////////////////////////////////////////////////////////////////////////
    protected void initWebView() {
        // The views are looked up by id, so the content view must be set first. onCreate calls
        // this after super.onCreate and before loadContent, which needs webView.
        this.circleProgress = findViewById(R.id.ctrl_webview_circle_progressbar);
        this.horizontalProgress = findViewById(R.id.ctrl_webview_horizontal_progressbar);

        this.warningView = findViewById(R.id.ctrl_webview_warning_view);
        this.warningView.setIconResource(R.drawable.reward_loading_icon);
        this.webView = findViewById(R.id.ctrl_webview);

        // JavaScript must be on for the page to run script at all, including the bridge calls.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        // A wide viewport with overview mode lays the page out at its declared viewport width and
        // zooms out so the whole width fits the screen.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);

        // Page script reaches the bridge as window.freefi, for example freefi.getNetworkType().
        this.webView.addJavascriptInterface(new JsBridge(this), "freefi");
        this.webView.setWebViewClient(new WebViewClient(){
            // Both the plain extra key and the literal key with the "S." prefix are looked up for
            // a fallback URL.
            final String fallbackUrlExtra = "browser_fallback_url";
            final String fallbackUrlExtraAlt = "S.browser_fallback_url";

            // Tries, in order, a fallback URL under either key, loaded in this WebView, then the
            // store page of the intent's package, which also closes the screen. A null intent, or
            // one with none of these, returns false so the WebView handles the original URL
            // itself.
            public boolean handleIntentUrl(WebView view, Intent intent) {
                if (intent == null) {
                    return false;
                }

                // open fallback url
                String fallbackUrl = intent.getStringExtra(fallbackUrlExtra);
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                }

                fallbackUrl = intent.getStringExtra(fallbackUrlExtraAlt);
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                }

                // open market page of the intent's package
                final String packageName = intent.getPackage();
                if (packageName != null && !packageName.isEmpty()) {
                    openMarket(packageName);
                    finish();
                    return true;
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on each start, so a failure on an earlier page does not make this one
                // show the warning.
                loadFailed = false;
                // Recomputed on every navigation, redirects included, so leaving the content host
                // at once turns the guarded bridge methods off.
                trustedPage = isSameHost(url, contentUrl);
                // The try keeps a null progress bar or action bar from breaking page loading.
                try {
                    if (horizontalProgress.getVisibility() != View.VISIBLE) {
                        horizontalProgress.setVisibility(View.VISIBLE);
                    }

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(R.string.content_ad_title_loading);
                    }
                } catch (Exception e) { }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load, so the flag decides between the
                // retry warning and showing the page title.
                if (loadFailed) {
                    warningView.setTitle(R.string.http_net_error);
                    warningView.setSubtitle(R.string.http_net_error_retry_message);
                    warningView.setRefreshText(R.string.http_net_error_refresh_title);
                    warningView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadContent();
                        }
                    });
                    showWarning();
                    getSupportActionBar().setTitle("");
                } else {
                    try {
                        if (horizontalProgress.getVisibility() != View.GONE) {
                            horizontalProgress.setVisibility(View.GONE);
                        }

                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(view.getTitle());
                        }
                    } catch (Exception e) { }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only errors of the main document count, and only on API 21 and later, where
                // isForMainFrame exists. A failed image or script leaves the page showing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    loadFailed = true;
                }
                try {
                    if (horizontalProgress.getVisibility() != View.GONE) {
                        horizontalProgress.setVisibility(View.GONE);
                    }
                } catch (Exception e) { }

                super.onReceivedError(view, request, error);
            }

            @Override
            @TargetApi(21)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (request != null && request.getUrl() != null) {
                    // Delegates to the String overload, so both API levels follow the same link
                    // rules; a request without a URL returns false.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if(intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            finish();
                            return true;
                        }
                    } catch(Exception e) {
                        // If parsing threw, intent is still null and the WebView keeps the URL. If
                        // startActivity threw, the parsed intent's fallback URL or package is
                        // used.
                        return handleIntentUrl(view, intent);
                    }

                } else if (url != null && url.startsWith("market://")) {
                    try {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            final String id = uri.getQueryParameter("id");
                            if (id != null && !id.isEmpty()) {
                                openMarket(id);
                                finish();
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url != null && url.startsWith("https://play.google.com/store/apps/details")) {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        final String id = uri.getQueryParameter("id");
                        if (id != null && !id.isEmpty()) {
                            try {
                                openMarket(id);
                                finish();
                                return true;
                            } catch (Exception e) { }
                        }
                    }
                }

                return false;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Stored so the answer can come later, after a runtime permission request.
                pendingGeoOrigin = origin;
                geoCallback = callback;

                // With the permission already held, the prompt is resolved at once. Otherwise it
                // stays pending until broadcastLocationGranted runs.
                if (PermissionHelper.hasLocationPermission(WebViewActivity.this)) {
                    broadcastLocationGranted(true);
                } else {
                    PermissionHelper.requestLocationPermission(WebViewActivity.this);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means the WebView shows nothing itself. The page's script stays
                // blocked until result.confirm() runs, and the dialog is not cancelable, so its
                // only button always ends the wait.
                new AlertDialog.Builder(new ContextThemeWrapper(WebViewActivity.this, R.style.Theme_SsamFi))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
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
                // The yes button makes the page's confirm() return true and the no button makes it
                // return false. Because the dialog cannot be cancelled, one of them always
                // resolves the result.
                new AlertDialog.Builder(new ContextThemeWrapper(WebViewActivity.this, R.style.Theme_SsamFi))
                        .setMessage(message)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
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
                // newProgress runs from 0 to 100 and drives the bar that onPageStarted shows and
                // onPageFinished or onReceivedError hides.
                horizontalProgress.setProgress(newProgress);
            }
        });
    }

    /**
     * showWebView and showWarning are opposites, so exactly one of the WebView and the warning
     * view is visible after either call.
     */
    protected void showWebView() {
        if (warningView.getVisibility() != View.GONE) {
            warningView.setVisibility(View.GONE);
        }

        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    protected void showWarning() {
        if (webView.getVisibility() != View.GONE) {
            webView.setVisibility(View.GONE);
        }

        if (warningView.getVisibility() != View.VISIBLE) {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads contentUrl only when the service is usable and a reward id, a service id and a
     * non-empty ad id are all stored; otherwise handleUnregisteredUser takes over and nothing
     * loads. onCreate, the bridge refresh, both warning retry clicks and reloadContent all come
     * through here.
     */
    protected void loadContent() {
        final String adId = UserPrefs.getAdId(this);
        if (!UserPrefs.getInstance(this).canUseService()
                || !UserPrefs.hasRewardId(this)
                || !UserPrefs.hasServiceId(this)
                || adId == null || adId.isEmpty()) {
            handleUnregisteredUser();
            return;
        }

        showWebView();
        webView.loadUrl(contentUrl);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        // The home button shows a close icon, and onOptionsItemSelected finishes the screen when
        // it is pressed.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_36dp);
    }

    /**
     * A given intent keeps its own action, extras and flags; only the target class changes and
     * CLEAR_TOP is added. A null intent is replaced by a new one with NEW_TASK and CLEAR_TOP.
     * Either way, this screen closes after starting the launcher.
     */
    public void startLauncher(Intent intent) {
        if (intent != null) {
            intent.setClass(this, LauncherActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent();
            intent.setClass(this, LauncherActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        super.finish();
    }

    /**
     * Reuses the intent this screen was started with, so its extras, EXTRA_CONTENT_URL included,
     * travel to the launcher. The action is replaced only when non-empty, so finish("x") reaches
     * the launcher with action "x".
     */
    public void finishWithAction(String action) {
        Intent intent = getIntent();
        if (action != null && !action.isEmpty()) {
            if (intent == null) {
                intent = new Intent();
                intent.setAction(action);

            } else {
                intent.setAction(action);
            }
        }
        startLauncher(intent);
    }

    /**
     * The back key and the bridge's back() share this: page history is walked first, and the
     * screen closes only once nothing is left.
     */
    public void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onAccountResult(final int resultCode, final Intent intent) {
        // A cancelled chooser or a missing intent sends nothing to the page.
        if (resultCode != RESULT_OK || intent == null) return;
        final Bundle extras = intent.getExtras();
        String accName = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
        String accType = extras.getString(AccountManager.KEY_ACCOUNT_TYPE);

        // Feeds the chosen name to the same returnAccountEmail page function that getAccountEmail
        // calls directly.
        webView.evaluateJavascript(String.format("returnAccountEmail('%s');", accName), null);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overriden Functions
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            this.contentUrl = intent.getStringExtra(EXTRA_CONTENT_URL);
            // A missing or empty URL closes the screen before initWebView, and the return skips
            // loadContent, so the views are never wired.
            if (this.contentUrl == null || this.contentUrl.isEmpty()) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        initWebView();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Passing true also removes the disk cache, not only memory.
            webView.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void broadcastLocationGranted(boolean granted) {
        super.broadcastLocationGranted(granted);

        // Three outcomes: permission denied refuses the page; permission granted with location
        // services off offers the settings screen and refuses; granted with services on allows.
        // The third argument, false, means the WebView does not remember the answer, so the page
        // will prompt again.
        if (granted) {
            if (!CommonUtils.isLocationEnabled(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.location_service_warning)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    openLocationSettings();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();

                // deny geolocation permission to the page
                if (geoCallback != null) {
                    geoCallback.invoke(pendingGeoOrigin, false, false);
                }
            } else {
                // allow geolocation permission to the page
                if (geoCallback != null) {
                    geoCallback.invoke(pendingGeoOrigin, true, false);
                }
            }
        } else {
            // deny geolocation permission to the page
            if (geoCallback != null) {
                geoCallback.invoke(pendingGeoOrigin, false, false);
            }
        }
    }

    @Override
    protected void showNetworkError(ApiException e) {
        dismissLoadingDialog();

        String errMsg;

        // A null exception gives the retry message with "(code:UNKNOWN ERROR)". Code -1 gives the
        // retry message with "(code:-1)". Any other code uses the exception's own message, for
        // example 500 giving "<message>\n(code:500)".
        if (e == null) {
            errMsg = String.format("%s\n(code:UNKNOWN ERROR)", getString(R.string.http_net_error_retry_message));
        } else {
            if (e.getCode() == -1) {
                errMsg = String.format("%s\n(code:%d)", getString(R.string.http_net_error_retry_message), e.getCode());
            } else {
                errMsg = String.format("%s\n(code:%d)", e.getLocalizedMessage(), e.getCode());
            }
        }

        warningView.setTitle(R.string.http_net_error);
        warningView.setSubtitle(errMsg);
        warningView.setRefreshText(R.string.http_net_error_refresh_title);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadContent();
            }
        });
        showWarning();
    }

    @Override
    public void showLoadingDialog() {
        try {
            // The circular bar stands in for a loading dialog. The try absorbs a call made before
            // initWebView, when the field is still null.
            this.circleProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) { }
    }

    @Override
    public void dismissLoadingDialog() {
        try {
            this.circleProgress.setVisibility(View.GONE);
        } catch (Exception e) { }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void reloadContent() {
        // Hides the spinner first so it does not stay over the reloaded page or the warning.
        dismissLoadingDialog();
        loadContent();
    }
}
