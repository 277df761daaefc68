/*
 * Base activity that the app's screens extend to share setup, navigation and result handling.
 * onCreate builds the screen from the overridable hooks, and onActivityResult sends each request
 * code to one on…Result method for subclasses to override. initUser registers the device through
 * an in-flight AppInfoRequest, stores the ids the server returns, then calls initSdks and
 * reloadContent; a failure opens a retry dialog that calls reloadContent. checkPlayServices and
 * onPlayServicesResult lead to proceedToMain, which passes and clears pendingData. The handler,
 * the loading dialog and userRequest are shared state, and onDestroy clears all three.
 */
package com.zennera.ssamfi.ui.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.AppInfoRequest;
import com.zennera.ssamfi.api.AppInitResponse;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.KakaoShareDialogFragment;
import com.zennera.ssamfi.dialog.LoadingDialog;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.HttpClient2;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.popupad.AdListener2;
import com.zennera.ssamfi.popupad.PopupAdLog;
import com.zennera.ssamfi.popupad.TnkInterstitialPopupAd;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;
import com.eltetec.offerwall.EltetecOfferwall;
import com.altelin.exelbid.ExelBidAdView;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.OnBannerAdListener;

import app.core.OfferwallSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Base of the app's screens: content view and toolbar from the hooks, loading dialog, delayed
 * tasks on the main thread, permission and activity results routed to the on…Result callbacks,
 * and the open… methods that start each screen with the extras it reads.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * An action and its extras handed to MainActivity4 by proceedToMain.
     */
    public static class IntentData {
        /**
         * A null action leaves the started intent without an action, and null extras add nothing,
         * so a fresh IntentData makes proceedToMain start a plain MainActivity4.
         */
        public String action = null;
        public Bundle extras = null;

        public IntentData() {
        }
    }

    /**
     * Each request code must stay distinct because onActivityResult picks the result callback by
     * this value alone; a duplicate would send two screens' results to the same hook.
     */
    protected static final int REQUEST_GUIDE = 101;
    protected static final int REQUEST_FRIEND_RECOMMEND = 102;
    protected static final int REQUEST_BANNER = 103;
    protected static final int REQUEST_SHOP = 104;
    protected static final int REQUEST_MAP = 105;
    protected static final int REQUEST_CS_OFFERWALL = 106;
    /**
     * Results for this code reach onShopDetailResult, not a callback named after the popup ad.
     */
    protected static final int REQUEST_SELF_POPUP_AD = 107;
    protected static final int REQUEST_ACCOUNT = 108;
    /**
     * Every settings screen opened through startSettings uses this code, so returning from any of
     * them calls onLocationChecked.
     */
    protected static final int REQUEST_SETTINGS = 109;
    /**
     * Passed to the Play services error dialog; when that dialog's activity returns, availability
     * is checked again.
     */
    protected static final int REQUEST_PLAY_SERVICES = 9001;
    /**
     * onRequestPermissionsResult matches by permission name and never reads this code, so it only
     * labels the request.
     */
    protected static final int REQUEST_STORAGE_PERMISSION = 2;

    private static final String TAG = "BaseActivity";

    /**
     * Stays null when the layout has no view with id toolbar, or that view is not a Toolbar.
     */
    protected Toolbar toolbar = null;
    protected boolean initialized = false;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread; onDestroy removes everything
     * queued on it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the single loading dialog that showLoadingDialog and dismissLoadingDialog share; null
     * whenever no dialog has been created or the last one was dismissed.
     */
    protected LoadingDialog loadingDialog = null;
    /**
     * Read and cleared by proceedToMain, so it is handed to MainActivity4 at most once.
     */
    protected IntentData pendingData = null;
    /**
     * Set by the exit ad's onLoaded and reset by each loadInterstitialAd and finishAdIfNeeded.
     */
    protected boolean interstitialReady = false;
    /**
     * Exit ad created by loadInterstitialAd; its close finishes this screen.
     */
    protected TnkInterstitialPopupAd exitInterstitial = null;
    /**
     * Screen ad created by loadAd and shown as soon as it loads.
     */
    protected TnkInterstitialPopupAd screenInterstitial = null;
    /**
     * The initUser request still in flight, or null; it is cancelled when a new initUser starts
     * and in onDestroy.
     */
    protected AppInfoRequest userRequest = null;

    ///////////////////////////////////////////////////////////////////////////
    // Hooks
    ///////////////////////////////////////////////////////////////////////////

    protected int getLayoutId() {
        // Zero tells onCreate to skip setContentView, leaving the subclass to set its own content.
        return 0;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isHomeEnabled() {
        return false;
    }

    protected boolean isBannerEnabled() {
        return false;
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    protected boolean hasGoogleAnalytics() {
        return true;
    }

    /**
     * Puts the layout's toolbar in as the action bar, with the home button per isHomeEnabled.
     */
    protected void setupToolbar() {
        // findViewById returns null when the id is absent, and instanceof is false for null, so
        // neither a missing view nor a non-Toolbar view is installed.
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
        }

        // An action bar can exist even without the layout toolbar, for example from the theme, so
        // the home setting is applied to whichever one is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeEnabled());
        }
    }

    protected void initSdks() {
    }

    protected void reloadContent() {
    }

    protected void dismissDialog() {
        // The default only closes the loading dialog; subclasses that open other dialogs extend
        // it.
        dismissLoadingDialog();
    }

    protected void finishActivity() {
    }

    protected void onStartLoad() {
    }

    public void onRefresh() {
    }

    protected void onLocationChecked() {
    }

    protected void onStoragePermissionResult(boolean granted) {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Results
    ///////////////////////////////////////////////////////////////////////////

    public void onGuideResult(int resultCode) {
    }

    public void onFriendRecommendResult(int resultCode, Intent data) {
    }

    public void onBannerResult(int resultCode) {
    }

    public void onShopResult(int resultCode) {
    }

    public void onMapResult(int resultCode) {
    }

    public void onCsOfferwallResult(int resultCode, Intent data) {
    }

    public void onShopDetailResult(int resultCode) {
    }

    public void onAccountResult(int resultCode, Intent data) {
    }

    /**
     * Called both from checkPlayServices when the error cannot be resolved and after the Play
     * services dialog returns; the default goes on to the main screen or closes this one.
     */
    protected void onPlayServicesResult(boolean available) {
        if (available) {
            proceedToMain();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes not listed here are ignored by this method.
        switch (requestCode) {
            case REQUEST_GUIDE:
                onGuideResult(resultCode);
                break;

            case REQUEST_FRIEND_RECOMMEND:
                onFriendRecommendResult(resultCode, data);
                break;

            case REQUEST_BANNER:
                onBannerResult(resultCode);
                break;

            case REQUEST_SHOP:
                onShopResult(resultCode);
                break;

            case REQUEST_MAP:
                onMapResult(resultCode);
                break;

            case REQUEST_CS_OFFERWALL:
                onCsOfferwallResult(resultCode, data);
                break;

            case REQUEST_SELF_POPUP_AD:
                onShopDetailResult(resultCode);
                break;

            case REQUEST_ACCOUNT:
                onAccountResult(resultCode, data);
                break;

            case REQUEST_SETTINGS:
                onLocationChecked();
                break;

            case REQUEST_PLAY_SERVICES:
                // The result code is not used; availability is checked again, so an error still
                // open but resolvable shows the dialog again rather than reporting false.
                onPlayServicesResult(checkPlayServices());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One granted value is computed for the whole result and used whichever permission matches
        // below.
        boolean granted = PermissionHelper.isGranted(grantResults);
        // The first location or storage permission found decides the callback and the loop stops
        // there; for example, a request for fine and coarse location sends one broadcast, not two.
        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                broadcastLocationGranted(granted);
                return;
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                onStoragePermissionResult(granted);
                return;
            }
        }
    }

    protected void finishWithResult(int resultCode) {
        // The result is set before finish so the calling screen receives it in its
        // onActivityResult.
        setResult(resultCode);
        finish();
    }

    protected void finishWithResultData(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // Zero is the default of getLayoutId, meaning no layout is set here.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // The toolbar lookup needs the content view set just above, so this order matters.
        if (isToolbarEnabled()) {
            setupToolbar();
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so tasks from postDelayedTask
        // never run on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
        // The in-flight registration is cancelled and the field cleared so its callbacks are not
        // left tied to this destroyed screen.
        if (userRequest != null) {
            userRequest.cancel();
            userRequest = null;
        }

        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loading, timing, errors
    ///////////////////////////////////////////////////////////////////////////

    public void showLoadingDialog() {
        // A finishing activity can no longer host a new dialog window, so nothing is shown.
        if (isFinishing()) return;

        // The first call creates and shows the dialog; later calls reuse the same one when it is
        // hidden, so repeated calls never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.showLoading(this, false);
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Dismissing can throw when the window is already gone; the error is ignored and the
            // field is still cleared, so the next show creates a new dialog.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {}
            loadingDialog = null;
        }
    }

    /**
     * Posts to the main looper, so it may be called from any thread.
     */
    protected void postDelayedTask(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * The only button retries through reloadContent.
     */
    protected void showNetworkError(ApiException error) {
        // The loading dialog is closed first, since the error replaces it as the visible state.
        dismissLoadingDialog();
        if (isFinishing()) return;

        String message = getString(R.string.http_net_error_retry_message);
        if (error != null) {
            // With an error, the code goes on a new line under the message, as in "(code:500)";
            // without one, only the message is shown.
            message = String.format("%s\n(code:%d)", message, error.getCode());
        }

        // The theme wrapper gives the dialog the app's style whatever the activity's own theme is.
        new AlertDialog
                .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                .setTitle(R.string.http_net_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.http_net_error_refresh_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reloadContent();
                    }
                })
                .show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Analytics (no analytics package is in the build: events are logged)
    ///////////////////////////////////////////////////////////////////////////

    protected void applyAppSettings(int category, int action, int label) {
        // The three string resource ids are resolved to text before being handed to the
        // application tracker.
        applyAppStrings(getString(category), getString(action), getString(label));
    }

    protected void applyAppInt(int screen) {
        // Screen views are only written to the log under this tag.
        Log.i(TAG, "screen: " + getString(screen));
    }

    protected void applyAppStrings(String category, String action, String label) {
        ((SsamfiApplication) getApplication()).trackEvent(category, action, label);
    }

    public void logAnalyticsEvent(String name, Bundle params) {
        // Without params only the event name is logged.
        Log.i(TAG, "event: " + name + (params == null ? "" : " " + params));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Ads
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Entry interstitial of a screen: shown as soon as it has loaded.
     */
    protected void startInterstitial(RemoteConfig.ScreenConfigs.ScreenConfig config) {
        // A null config or a disabled entry flag loads nothing; with a null listener, loadAd still
        // shows the ad once it loads.
        if (config != null && config.isEntryEnabled()) {
            loadAd(config, null);
        }
    }

    /**
     * Exit interstitial of a screen: loaded now, shown by finishAdIfNeeded, and the screen
     * finishes when it closes.
     */
    protected void loadInterstitialAd(RemoteConfig.ScreenConfigs.ScreenConfig config) {
        // Reset first so isInterstitialReady reports false until the new ad reports loaded.
        interstitialReady = false;
        // A new ad replaces any earlier exit ad; the config argument is not read here.
        exitInterstitial = new TnkInterstitialPopupAd(this, null, new AdListener2() {
            @Override
            public void onLoaded() {
                interstitialReady = true;
            }

            @Override
            public void onClose(boolean byClick) {
                // Closing the ad finishes the screen whether or not it was clicked.
                finish();
            }
        });
        exitInterstitial.requestAd();
    }

    /**
     * A screen ad: the listener hears onShown when the request starts, then onLoaded as the ad
     * shows, or onFailed, and onClose when it closes.
     */
    protected void loadAd(RemoteConfig.ScreenConfigs.ScreenConfig config, final AdListener2 listener) {
        // Each call replaces screenInterstitial, and onLoaded calls showAd through the field, so
        // it acts on whichever ad was created last.
        screenInterstitial = new TnkInterstitialPopupAd(this, null, new AdListener2() {
            @Override
            public void onLoaded() {
                if (listener != null) listener.onLoaded();
                screenInterstitial.showAd();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (listener != null) listener.onFailed(errorCode, message);
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onClicked();
            }

            @Override
            public void onClose(boolean byClick) {
                if (listener != null) listener.onClose(byClick);
            }
        });
        // onShown is sent before requestAd, so the caller hears it even when the load later fails.
        if (listener != null) {
            listener.onShown();
        }
        screenInterstitial.requestAd();
    }

    protected boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Clears the ready flag, then shows the exit ad if the ad reports ready, leaving the finish to
     * its onClose; otherwise the screen finishes at once.
     */
    protected void finishAdIfNeeded() {
        interstitialReady = false;
        if (exitInterstitial != null && exitInterstitial.isAdReady()) {
            exitInterstitial.showAd();
        } else {
            finish();
        }
    }

    /**
     * The banner list of AdConfig for a screen: a listed screen gets a banner in its container,
     * which shows once loaded; an empty list, or a failed load, hides the container.
     */
    protected void scheduleAdView(JSONArray adList, final ViewGroup container, final AdListener2 listener) {
        // Without a container there is nothing to show or hide.
        if (container == null) return;

        // Only the list's length is checked; its entries are not read, so any non-empty list gets
        // one banner.
        if (adList == null || adList.length() == 0) {
            container.setVisibility(View.GONE);
            return;
        }

        // A new banner view is built on each call, and removeAllViews below drops any earlier one
        // from the container.
        ExelBidAdView adView = new ExelBidAdView(this);
        adView.setAdUnitId("YOUR_EXELBID_AD_UNIT_ID");
        adView.setAdListener(new OnBannerAdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                if (listener != null) listener.onLoaded();
            }

            @Override
            public void onAdFailed(ExelBidError error) {
                // Hiding on failure keeps an empty strip off the screen; the listener always gets
                // -1 as the error code.
                container.setVisibility(View.GONE);
                if (listener != null) listener.onFailed(-1, error == null ? "unknown error" : error.getErrorMessage());
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onClicked();
            }
        });
        container.removeAllViews();
        // Full width and a height of 50 dp turned into pixels; at a density of 2.0 that is 100 px.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        adView.loadAd();
    }

    protected void scheduleAdView(JSONObject ad, ViewGroup container, AdListener2 listener) {
        // A null ad leaves the array empty, so the overload above hides the container.
        JSONArray adList = new JSONArray();
        if (ad != null) {
            adList.put(ad);
        }
        scheduleAdView(adList, container, listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Permissions and settings
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Only a grant sends anything. A denial goes out as no broadcast at all.
     */
    protected void broadcastLocationGranted(boolean granted) {
        if (granted) {
            // Receivers listening for this action learn of the grant.
            sendBroadcast(new Intent("com.zennera.ssamfi.permission.LOCATION_GRANTED"));
        }
    }

    /**
     * Both listeners are supplied by the caller; with cancel disabled, one of the two buttons must
     * be pressed to close the dialog.
     */
    protected void showLocationPermissionDialog(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog
                .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                .setMessage(R.string.location_permission_warning_message)
                .setCancelable(false)
                .setPositiveButton(R.string.launcher_request_location_permission_dialog_positive, positive)
                .setNegativeButton(R.string.launcher_request_location_permission_dialog_negative, negative)
                .show();
    }

    /**
     * The same warning with a retry wording and yes/no buttons.
     */
    protected void showLocationGuideDialog(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog
                .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                .setMessage(R.string.location_permission_warning_message_with_retry)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, positive)
                .setNegativeButton(android.R.string.no, negative)
                .show();
    }

    protected void checkPermissions() {
        // Only asks when the permission is missing; the answer arrives in
        // onRequestPermissionsResult.
        if (!PermissionHelper.hasLocationPermission(this)) {
            PermissionHelper.requestLocationPermission(this);
        }
    }

    /**
     * A false result means a request is now under way; the caller learns the answer from the
     * broadcast sent on a grant.
     */
    protected boolean checkLocationPermission() {
        if (PermissionHelper.hasLocationPermission(this)) {
            return true;
        }

        PermissionHelper.requestLocationPermission(this);
        return false;
    }

    protected void requestStoragePermission() {
        // When already granted, the callback runs at once with true, so callers handle both paths
        // in onStoragePermissionResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionResult(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    protected void showLocationScanToast() {
        Toast.makeText(this, R.string.location_scan_message, Toast.LENGTH_SHORT).show();
    }

    public void openLocationSettings() {
        startSettings(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void openAppSettings() {
        // The package URI opens this app's own details page.
        startSettings(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }

    public void openInternetSettings() {
        startSettings(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    protected void openChannelNotificationSettings(String channelId) {
        Intent intent;
        // The per-channel settings screen exists only from API 26; older versions fall back to the
        // app's details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startSettings(intent);
    }

    /**
     * All settings screens return through REQUEST_SETTINGS; when none can be resolved the
     * exception is logged and onLocationChecked is not called.
     */
    protected void startSettings(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_SETTINGS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ongoing notification is on when its channel is not blocked by the system settings.
     */
    protected boolean checkOgnEnabled() {
        // NotificationManagerCompat reports the app-wide notification switch here; no channel id
        // is passed.
        return androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * True only on SUCCESS. A resolvable error shows Google's dialog and its outcome comes back
     * through REQUEST_PLAY_SERVICES; any other error calls onPlayServicesResult(false) right away,
     * so a caller must not proceed on false.
     */
    protected boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(this);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }

        if (availability.isUserResolvableError(code)) {
            availability.getErrorDialog(this, code, REQUEST_PLAY_SERVICES).show();
        } else {
            onPlayServicesResult(false);
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // User session
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Registers this device with the server (app-info request type 2), stores the ids it gives,
     * then starts the screen's SDKs.
     */
    public void initUser() {
        // The loading dialog stays up until the success or error callback.
        showLoadingDialog();

        // A null result from buildParams is replaced by an empty map so the request type can still
        // be added.
        Map<String, Object> params = UserPrefs.buildParams(this);
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put(AppInfoRequest.requestTypeKey, 2);

        // Cancels an earlier registration so only the newest request can store ids or show errors.
        if (userRequest != null) {
            userRequest.cancel();
        }
        // The stored ids, as the launcher sends them: only a user without ids gets a new account.
        String requestId = UserPrefs.getInstance(this).canUseService() ? UserPrefs.getInstance(this).getActiveId() : null;
        userRequest = new AppInfoRequest(this, requestId, UserPrefs.getRewardId(this), params);
        userRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject obj) {
                // Cleared first so onDestroy does not cancel a request that has already finished.
                userRequest = null;
                dismissLoadingDialog();

                AppInitResponse response = (AppInitResponse) obj;
                String rewardId = response.getRewardId();
                // Null or empty ids from the server leave the stored values unchanged; each of the
                // four is checked on its own.
                if (rewardId != null && !rewardId.isEmpty()) {
                    UserPrefs.setRewardId(BaseActivity.this, rewardId);
                }
                String serviceId = response.getServiceId();
                if (serviceId != null && !serviceId.isEmpty()) {
                    UserPrefs.setServiceId(BaseActivity.this, serviceId);
                }
                String guestId = response.getGuestId();
                if (guestId != null && !guestId.isEmpty()) {
                    UserPrefs.getInstance(BaseActivity.this).setGuestId(guestId);
                }
                String inviteCode = response.getUserInviteCode();
                if (inviteCode != null && !inviteCode.isEmpty()) {
                    UserPrefs.setInviteCode(BaseActivity.this, inviteCode);
                }

                // Runs after the ids are saved because SDK setup such as initFpang reads the
                // reward id from UserPrefs.
                initSdks();
                reloadContent();
            }
        });
        userRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException e) {
                userRequest = null;
                // The retry button of this dialog calls reloadContent, not initUser, so a subclass
                // decides how to try again.
                showNetworkError(e);
            }
        });
        userRequest.execute();
    }

    protected void handleUnregisteredUser() {
        // Same as restoreUserInfo: both simply run the registration again.
        initUser();
    }

    protected void restoreUserInfo() {
        initUser();
    }

    public IntentData getPendingData() {
        return pendingData;
    }

    public void setPendingData(IntentData data) {
        pendingData = data;
    }

    /**
     * Starts MainActivity4 with the pending action and extras, and finishes.
     */
    public void proceedToMain() {
        Intent intent = new Intent(this, MainActivity4.class);
        // Without pending data the intent carries neither action nor extras.
        if (pendingData != null) {
            if (pendingData.action != null) {
                intent.setAction(pendingData.action);
            }
            if (pendingData.extras != null) {
                intent.putExtras(pendingData.extras);
            }
            // Cleared once used so a later call does not replay the same action.
            pendingData = null;
        }

        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Offerwalls
    ///////////////////////////////////////////////////////////////////////////

    private static final String OFFERWALL_APP_ID = "OFFERWALL_APP_ID";

    protected void initFpang() {
        // The stored reward id serves as the user id for this SDK.
        OfferwallSdk.INSTANCE.start(this, OFFERWALL_APP_ID, UserPrefs.getRewardId(this));
    }

    protected void initEtcOfferwall() {
        EltetecOfferwall.getInstance().init(this, "ELTETEC_PUB_KEY", UserPrefs.getRewardId(this));
    }

    protected void initTnk() {
        Log.i(TAG, "tnk offerwall: no sdk");
    }

    /**
     * Type 1 items carry the lowest SDK level they run on.
     */
    public boolean isVersionAllowed(OfferwallInfo info) {
        // The first MinSdkItem decides the result and later items are not checked; a list without
        // one is always allowed. For example, a minimum of 26 on an SDK 24 device gives false.
        for (OfferwallInfo.OfferwallItem item : info.getItems()) {
            if (item instanceof OfferwallInfo.MinSdkItem) {
                return Build.VERSION.SDK_INT >= ((OfferwallInfo.MinSdkItem) item).getMinSdkVersion();
            }
        }
        return true;
    }

    /**
     * Type 2 opens the Eltetec offerwall with the tab settings of the item, the others the
     * offerwall list.
     */
    public void handleOfferwallItem(int type, OfferwallInfo.OfferwallItem item) {
        // A type-2 item that is not a TabItem falls through to the list below.
        if (type == 2 && item instanceof OfferwallInfo.TabItem) {
            OfferwallInfo.TabItem tab = (OfferwallInfo.TabItem) item;
            Intent intent = new Intent(this, EltetecActivity.class);
            intent.putExtra(EltetecActivity.extraViewTitleKey, item.getTitle());
            intent.putExtra(EltetecActivity.extraViewTypeKey, tab.getViewType());
            intent.putExtra(EltetecActivity.extraTabStateKey, tab.isTabEnabled());
            startActivity(intent);
        } else {
            // The SDK is started and given the user id on every call, so the list opens even if
            // initFpang never ran.
            OfferwallSdk.INSTANCE.start(this, OFFERWALL_APP_ID, UserPrefs.getRewardId(this));
            OfferwallSdk.INSTANCE.setUserId(UserPrefs.getRewardId(this));
            OfferwallSdk.INSTANCE.openList(null, true, null, null, null, null);
        }
    }

    public void showRandomOfferwall(OfferwallInfo info) {
        List<OfferwallInfo.OfferwallItem> items = info.getItems();
        // An empty or null list opens nothing.
        if (items == null || items.isEmpty()) return;

        // Each item has an equal chance, and its own type picks the branch in handleOfferwallItem.
        OfferwallInfo.OfferwallItem item = items.get(new Random().nextInt(items.size()));
        handleOfferwallItem(item.getType(), item);
    }

    public void openCsOfferwall(List<OfferwallInfo.OfferwallItem> items) {
        Intent intent = new Intent(this, CsOfferwallActivity.class);
        // The list is copied into an ArrayList, which is Serializable; its items must also be
        // serializable for the extra to survive.
        intent.putExtra("EXTRA_OFFERWALL_LIST", (Serializable) new ArrayList<OfferwallInfo.OfferwallItem>(items));
        startActivityForResult(intent, REQUEST_CS_OFFERWALL);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Screens
    ///////////////////////////////////////////////////////////////////////////

    public void openRewardWifi() {
        // Uses REQUEST_SHOP, so this screen's result reaches onShopResult.
        startActivityForResult(new Intent(this, RewardWifiUsageActivity.class), REQUEST_SHOP);
    }

    public void openPointHistory() {
        startActivity(new Intent(this, PointHistoryActivity.class));
    }

    public void openGiftBox() {
        startActivity(new Intent(this, GiftBoxActivity2.class));
    }

    protected void openGiftDetail(String giftId, int giftType) {
        Intent intent = new Intent(this, GiftDetailActivity2.class);
        intent.putExtra(GiftDetailActivity2.giftIdExtraKey, giftId);
        intent.putExtra(GiftDetailActivity2.giftTypeExtraKey, giftType);
        startActivity(intent);
    }

    /**
     * The extra keys, spelling included, must match what the checkout screen reads.
     */
    public void openGiftCheckout(int defaultType, String typeId, int walletPoint, String name, String price, int point, String imageUrl, int purchaseType) {
        Intent intent = new Intent(this, GiftCheckoutActivity2.class);
        intent.putExtra("EXTRA_GIFT_DEFAULT_TYPE", defaultType);
        intent.putExtra("EXTRA_GIFT_TYPE_ID", typeId);
        intent.putExtra("EXTRA_CURRENT_POINT", walletPoint);
        intent.putExtra("EXTRA_GIFT_NAME", name);
        intent.putExtra("EXTRA_GIFT_PRICE", price);
        intent.putExtra("EXTRA_GIFT_PURCHASE_POINT", point);
        intent.putExtra("EXTRA_GIFT_IMAGE_URL", imageUrl);
        intent.putExtra("EXTRA_GIFT_PURHCASE_TYPE", purchaseType);
        startActivity(intent);
    }

    protected void openShop() {
        startActivityForResult(new Intent(this, ShopActivity.class), REQUEST_SHOP);
    }

    protected void openShopDetail(String shopId, String shopName, String distance, String pushId, String couponId, int parentType) {
        Intent intent = new Intent(this, ShopDetailActivity2.class);
        intent.putExtra("EXTRA_SHOP_ID", shopId);
        intent.putExtra("EXTRA_SHOP_NAME", shopName);
        // The distance text travels under the location key.
        intent.putExtra("EXTRA_SHOP_LOCATION", distance);
        intent.putExtra("EXTRA_PUSH_ID", pushId);
        intent.putExtra("EXTRA_COUPON_ID", couponId);
        intent.putExtra("EXTRA_PUSH_PARENT_TYPE", parentType);
        startActivity(intent);
    }

    protected void openShopDetailSimple(String shopId, String shopName) {
        Intent intent = new Intent(this, ShopDetailActivity2.class);
        intent.putExtra("EXTRA_SHOP_ID", shopId);
        intent.putExtra("EXTRA_SHOP_NAME", shopName);
        startActivity(intent);
    }

    protected void openShopMap(String shopId, String name, String image, String category, String location, String address, float star, double lat, double lng) {
        // Only the name, latitude and longitude go into the intent; the other arguments are not
        // passed.
        Intent intent = new Intent(this, ShopMapActivity2.class);
        intent.putExtra("EXTRA_SHOP_NAME", name);
        intent.putExtra("EXTRA_SHOP_LAT", lat);
        intent.putExtra("EXTRA_SHOP_LNG", lng);
        startActivity(intent);
    }

    protected void openShopMenu(String menusJson, int position) {
        Intent intent = new Intent(this, ShopMenuActivity.class);
        intent.putExtra("EXTRA_MENU_INFO", menusJson);
        intent.putExtra("EXTRA_MENU_POSITION", position);
        startActivity(intent);
    }

    protected void openShopPhoto(JSONArray photos, int position) {
        Intent intent = new Intent(this, ShopPhotoActivity.class);
        // The array is sent as JSON text, which the photo screen must parse back.
        intent.putExtra("EXTRA_PHOTO_INFO", photos.toString());
        intent.putExtra("EXTRA_PHOTO_POSITION", position);
        startActivity(intent);
    }

    public void openMapActivity() {
        startActivityForResult(new Intent(this, MapActivity2.class), REQUEST_MAP);
    }

    protected void openDataActivity() {
        startActivity(new Intent(this, DataActivity.class));
    }

    public void openConfig() {
        startActivity(new Intent(this, ConfigActivity.class));
    }

    protected void openFriendRecommend(String nextPage, String senderId, String senderInviteCode, int recommendType) {
        Intent intent = new Intent(this, FriendRecommendActivity.class);
        intent.putExtra(FriendRecommendActivity.NEXT_PAGE_KEY, nextPage);
        intent.putExtra(FriendRecommendActivity.SENDER_ID_KEY, senderId);
        intent.putExtra(FriendRecommendActivity.SENDER_INVITE_CODE_KEY, senderInviteCode);
        intent.putExtra(FriendRecommendActivity.RECOMMEND_TYPE_KEY, recommendType);
        startActivityForResult(intent, REQUEST_FRIEND_RECOMMEND);
    }

    protected void showFriendRecommend() {
        // Opens the recommend screen with no sender and TYPE_NONE.
        openFriendRecommend(null, null, null, FriendRecommendActivity.TYPE_NONE);
    }

    protected void openGuide() {
        startActivityForResult(new Intent(this, GuideActivity3.class), REQUEST_GUIDE);
    }

    protected void openBannerFromConfig() {
        // Both config variants open the banner screen for a result under REQUEST_BANNER.
        openBanner(((SsamfiApplication) getApplication()).getRemoteConfig().getBlogUrl());
    }

    protected void openBannerFromConfig2() {
        openBanner(((SsamfiApplication) getApplication()).getRemoteConfig().getFacebookUrl());
    }

    /** Whether url is on pageUrl's host: a web page's bridge answers only the site that opened it. */
    protected static boolean isSameHost(String url, String pageUrl) {
        // A null argument, or a url with no host, gives false; hosts are compared ignoring letter
        // case, and scheme, port and path are not compared.
        if (url == null || pageUrl == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Started for a result, reported through onBannerResult; openBannerWeb below opens the same
     * screen without one.
     */
    protected void openBanner(String url) {
        Intent intent = new Intent(this, BannerWebActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_CONTENT_URL, url);
        startActivityForResult(intent, REQUEST_BANNER);
    }

    public void openBannerWeb(String url) {
        Intent intent = new Intent(this, BannerWebActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_CONTENT_URL, url);
        startActivity(intent);
    }

    protected void openSelfPopupAd(PopupAdLog log) {
        Intent intent = new Intent(this, SelfPopupAdActivity.class);
        intent.putExtra("EXTRA_POPUPAD_LOG", log);
        startActivityForResult(intent, REQUEST_SELF_POPUP_AD);
    }

    protected void openAccountChooser() {
        // The chooser lists only accounts of the com.google type.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
        try {
            startActivityForResult(intent, REQUEST_ACCOUNT);
        } catch (ActivityNotFoundException e) {
            // With no chooser on the device, the result is reported as a cancel so the caller
            // still gets a callback.
            onAccountResult(Activity.RESULT_CANCELED, null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Web, market, share
    ///////////////////////////////////////////////////////////////////////////

    public void openUrl(String url) {
        // Null or empty urls are ignored; with no app to open the url, the error is only logged.
        if (url == null || url.isEmpty()) return;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void openMarket(String packageName) {
        try {
            // Tries the store app's market scheme first; with no handler it opens the web store
            // page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    protected void openMarketForThisApp() {
        openMarket(getPackageName());
    }

    protected void openStorePage() {
        openMarketForThisApp();
    }

    protected void dialPhone(String number) {
        try {
            // ACTION_DIAL only fills in the dialer and needs no call permission.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected boolean canResolveUrl(Context context, String url) {
        // Reports whether any installed activity can open the url, without starting it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    protected void sendCsMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(getString(R.string.config_cs_mail_data_uri)));
        // The mail body carries the service id, device model, OS release and app version for
        // support.
        intent.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.config_cs_mail_to_release));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.config_cs_mail_freefi_extra_text
                , UserPrefs.getServiceId(this), Build.MODEL, Build.VERSION.RELEASE, CommonUtils.getAppVersionName(this)));

        Intent chooser = Intent.createChooser(intent, getString(R.string.config_cs_mail_chooser_title));
        // When no mail app can take the chooser, a toast is shown instead.
        if (chooser.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toast.makeText(this, R.string.config_cs_mail_no_resolve_warning, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the invite link, then shares the invite code and link as text.
     */
    public void shareInvite() {
        showLoadingDialog();

        // Read once before the request and final so the callback shares the same code that was
        // sent.
        final String inviteCode = UserPrefs.getInviteCode(this);
        Map<String, Object> params = new HashMap<>();
        params.put("page", "invite");
        params.put("user_id", UserPrefs.getInstance(this).getActiveId());
        params.put("invite_code", inviteCode);

        HttpClient2.requestLink(this, params, new HttpClient2.Callback2() {
            @Override
            public void onResult(String link) {
                dismissLoadingDialog();

                // Without a link the user gets a warning toast and nothing is shared.
                if (link == null || link.isEmpty()) {
                    Toast.makeText(BaseActivity.this, R.string.friend_recommend_link_clipboard_copy_warning01, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The invite code and the link go on two lines of one text message.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.friend_recommend_link_text01, inviteCode)
                        + "\n" + getString(R.string.friend_recommend_link_text02, link));
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.friend_recommend_title)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The share-invite dialog with the image of the share config; daily marks today as shown.
     */
    protected void showShareDialog(String title, boolean daily) {
        if (daily) {
            // With daily set, the current time is stored as the popup date before the dialog
            // opens.
            DeviceUtils.setFreeFiPopupDate(this, System.currentTimeMillis());
        }

        KakaoShareDialogFragment dialog = new KakaoShareDialogFragment();
        RemoteConfig.ShareDialogConfig config = ((SsamfiApplication) getApplication()).getRemoteConfig().getShareDialog();
        Bundle args = new Bundle();
        // The image url reaches the dialog through its arguments bundle under this key.
        args.putString("KEY_CONTENT_IMAGE", config.getImageUrl());
        dialog.setArguments(args);
        dialog.setTitle(title);
        dialog.setPositiveTitle(config.getPositiveButtonTitle());
        dialog.setNeutralTitle(config.getNeutralButtonTitle());
        dialog.setPositiveListener(new BaseDialog.ButtonListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                baseDialog.dismiss();
                // The dialog closes before the link request starts its own loading dialog.
                shareInvite();
            }
        });
        dialog.setNeutralListener(new BaseDialog.ButtonListener() {
            @Override
            public void onClick(BaseDialog baseDialog) {
                baseDialog.dismiss();
            }
        });
        // Shown with no fragment tag.
        dialog.show(getSupportFragmentManager(), null);
    }

    protected void showScreenNotice(String title, boolean daily) {
        if (daily) {
            // Same daily stamp as showShareDialog, for a plain notice.
            DeviceUtils.setFreeFiPopupDate(this, System.currentTimeMillis());
        }

        new AlertDialog
                .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////

    protected void setTranslucentStatusBar(Activity activity, boolean translucent) {
        // The flag is set on the given activity's window, which need not be this one.
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
