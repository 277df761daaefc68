/*
 * Sets up the app at process start: points the service clients at the server URL and applies
 * stored keys, creates the config handlers, registers a daily reset receiver, then on a background
 * thread loads configs, default Wi-Fi data and the usage tracker before starting the Wi-Fi, POI
 * and sync sessions back on the main thread. loadConfigs fills the handlers from rows by type and
 * runs again after each finished sync. The device and session keys live in a private preferences
 * file and are copied into static client fields whenever one is stored. Getters expose the shared
 * handlers, several of them under more than one name.
 */
package com.zennera.ssamfi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennera.ssamfi.api.ApiUrls;
import com.zennera.ssamfi.config.AdConfig;
import com.zennera.ssamfi.config.AdPopupConfig;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.ssamfi.config.RecommendMessages;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.database.AppConfigDao;
import com.zennera.ssamfi.net2.ServiceClients;
import com.zennera.ssamfi.poi.PoiResult;
import com.zennera.ssamfi.poi.PoiResultCallback;
import com.zennera.ssamfi.poi.PoiSession;
import com.zennera.ssamfi.poi.gson.LocationInfo;
import com.zennera.ssamfi.user.AdLogger;
import com.zennera.ssamfi.user.AdShopHelper;
import com.zennera.ssamfi.user.SyncManager;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.wifi.WifiSessionManager;
import com.zennera.wifi.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Holds the configs read from the stored app_config rows, the usage tracker and the sync
 * manager, and starts the background sessions at launch.
 */
public class SsamfiApplication extends Application {
    private static final String TAG = "SsamfiApplication";

    /**
     * Written on the main thread and readable from any thread, hence volatile; it starts true so
     * early readers know setup is still running.
     */
    private volatile boolean initializing = true;

    /**
     * Created in onCreate before the loading thread starts, so the handlers exist before
     * loadConfigs first runs.
     */
    private RemoteConfig remoteConfig = null;
    private OfferwallInfo offerwallInfo = null;
    private AdPopupConfig adPopupConfig = null;
    private RecommendMessages recommendMessages = null;
    private AdConfig adConfig = null;

    /**
     * Null until the background thread creates it, and stays null if its constructor throws.
     */
    private UsageTracker usageTracker = null;
    private SyncManager syncManager = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both clients and both ApiUrls slots use the same base URL string resource.
        ServiceClients.FreeFiConfig.baseUrl = getString(R.string.server_base_url);
        ServiceClients.PublicWifiConfig.baseUrl = getString(R.string.server_base_url);
        ApiUrls.setUrls(getString(R.string.server_base_url), getString(R.string.server_base_url));
        // Applied before anything else runs, so the stored keys are in the clients from the start.
        applyKeys();

        remoteConfig = new RemoteConfig(this);
        offerwallInfo = new OfferwallInfo(this);
        adPopupConfig = new AdPopupConfig(this);
        recommendMessages = new RecommendMessages(this);
        adConfig = new AdConfig(this);

        // Each finished sync reloads the configs, so the handlers follow whatever rows are stored
        // at that point.
        syncManager = new SyncManager(this).setSyncListener(new SyncManager.SyncListener() {
            @Override
            public void onFinish() {
                loadConfigs();
            }
        });

        // ResetAlarmReceiver's midnight RESET restarts the day, then open screens hear RESET.COMPLETED.
        BroadcastReceiver resetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // usageTracker may still be null when the broadcast arrives, and then the
                    // restart is skipped; errors are swallowed so the completion broadcast is
                    // still sent.
                    if (usageTracker != null && usageTracker.isDailyResetDue()) usageTracker.restartDay();
                } catch (Exception e) {}
                sendBroadcast(new Intent("com.zennera.ssamfi.usage.action.RESET.COMPLETED"));
            }
        };
        // The flagged form keeps other apps from reaching the receiver; the else branch registers
        // it without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(resetReceiver, new IntentFilter("com.zennera.ssamfi.usage.action.RESET"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resetReceiver, new IntentFilter("com.zennera.ssamfi.usage.action.RESET"));
        }

        // Database and setup work run off the main thread, in this order, because startSessions
        // later reads remoteConfig after loadConfigs has filled it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadConfigs();
                SyncManager.loadDefaultWifiData(SsamfiApplication.this);
                startUsageTracker();

                // Sessions start and initializing turns false on the main thread, only after the
                // three steps above are done.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        startSessions();
                        initializing = false;
                    }
                });
            }
        }).start();
    }

    /**
     * True until the configs are loaded and the background sessions started.
     */
    public boolean isInitializing() {
        return initializing;
    }

    /**
     * Reads the stored app_config rows into the config handlers, by type.
     */
    public synchronized void loadConfigs() {
        // Synchronized because the startup thread and the sync listener can both call it.
        List<Bundle> rows = new AppConfigDao(this).queryConfigs(null, null, null);
        for (Bundle row : rows) {
            try {
                JSONObject content = new JSONObject(row.getString("content"));
                // Types 1, 3, 8, 9 and 10 go to their handlers; rows of any other type are read
                // but ignored.
                switch (row.getInt("type")) {
                    case 1:
                        remoteConfig.parse(content);
                        break;
                    case 3:
                        offerwallInfo.applyJson(content);
                        break;
                    case 8:
                        adPopupConfig.loadFromJson(content);
                        break;
                    case 9:
                        recommendMessages.setData(content);
                        break;
                    case 10:
                        adConfig.parse(content);
                        break;
                }
            } catch (Exception e) {
                // A bad row, such as content that is not JSON, is logged with its type and
                // skipped; the loop goes on with the next row.
                Log.w(TAG, "app_config " + row.getInt("type") + ": " + e);
            }
        }
    }

    /**
     * Failure is logged and leaves usageTracker null, so restartServices tries again.
     */
    protected void startUsageTracker() {
        try {
            usageTracker = new UsageTracker(this);
        } catch (Exception e) {
            Log.w(TAG, "usage tracker: " + e);
        }
    }

    /**
     * Wi-Fi and POI sessions, the ad logger and the sync timer, switched by the public-wifi
     * config.
     */
    protected void startSessions() {
        // Read on the main thread after loadConfigs, so it reflects the stored public-wifi
        // settings.
        RemoteConfig.PublicWifiConfig publicWifi = remoteConfig.getPublicWifiConfig();

        // Each session starts in its own try block, so a failure in one does not stop the others
        // or the sync timer.
        try {
            WifiSessionManager.init(this);
            WifiSessionManager.setEnabled(publicWifi.isWifiLogEnabled());
            WifiSessionManager.startSession();
        } catch (Exception e) {
            Log.w(TAG, "wifi session: " + e);
        }

        // Static switch on AdLogger, set from the same config.
        AdLogger.enabled = publicWifi.isAdLogEnabled();

        try {
            PoiSession.init(this, 180, 600);
            // POI results are handed on to onPoiResult.
            PoiSession.setListener(new PoiResultCallback() {
                @Override
                public void onResult(PoiResult result) {
                    onPoiResult(result);
                }
            });
            PoiSession.startSession();
        } catch (Exception e) {
            Log.w(TAG, "poi session: " + e);
        }

        syncManager.startTimer();
    }

    /**
     * A place fix asks for the ad shops near it when shop pushes are on.
     */
    protected void onPoiResult(PoiResult result) {
        RemoteConfig.PublicWifiConfig publicWifi = remoteConfig.getPublicWifiConfig();
        // Returns on an unsuccessful result, missing POI data, or shop pushes turned off.
        if (!result.isSuccess() || result.getPoiInfo() == null || !publicWifi.isShopPushEnabled()) return;

        LocationInfo location = result.getPoiInfo().getLocationInfo();
        if (location != null) {
            // Coordinates and the radius from config go to the shop query; a result without a
            // location is ignored.
            AdShopHelper.queryNearbyShops(this, location.getLatitude(), location.getLongitude(), publicWifi.getShopPushRadius());
        }
    }

    /**
     * Restarts the background work after the user's ids changed.
     */
    public void restartServices() {
        // The tracker is created only if none exists, while the sessions are always started again.
        if (usageTracker == null) {
            startUsageTracker();
        }
        startSessions();
    }

    /**
     * Syncs now that the service id is known.
     */
    public void onAppForeground() {
        // The same timer start that startSessions does last.
        syncManager.startTimer();
    }

    public void storeDeviceKey(String key) {
        // Saved first, then copied into the clients at once so the next request uses it.
        getPrefs().edit().putString("DeviceKey", key).apply();
        applyKeys();
    }

    public void storeSessionKey(String key) {
        getPrefs().edit().putString("SessionKey", key).apply();
        applyKeys();
    }

    protected SharedPreferences getPrefs() {
        // Private file holding DeviceKey and SessionKey.
        return getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE);
    }

    protected void applyKeys() {
        // Absent keys end up as empty strings in the client fields.
        String deviceKey = getPrefs().getString("DeviceKey", "");
        String sessionKey = getPrefs().getString("SessionKey", "");
        // Both clients share the same device key and session token.
        ServiceClients.FreeFiConfig.apiKey = deviceKey;
        ServiceClients.FreeFiConfig.sessionToken = sessionKey;
        ServiceClients.PublicWifiConfig.apiKey = deviceKey;
        ServiceClients.PublicWifiConfig.sessionToken = sessionKey;
    }

    /**
     * Opens the tweet's target URL.
     */
    public void processTargetUrl(String url) {
        // Null or empty URLs are ignored.
        if (url == null || url.isEmpty()) return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // An Application context has no task of its own, so starting an Activity from it needs
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app able to open the URL are logged, not thrown.
            Log.w(TAG, "target url: " + e);
        }
    }

    public void trackEvent(String category, String action, String label) {
        // Events are only written to the log.
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void trackEventRes(int category, int action, int label) {
        // Resolves the three string resource ids, then logs them the same way trackEvent does.
        trackEvent(getString(category), getString(action), getString(label));
    }

    /**
     * Returns the SyncManager under this name.
     */
    public SyncManager getAdManager() {
        return syncManager;
    }

    public UsageTracker getUsageTracker() {
        return usageTracker;
    }

    /**
     * Same object as getUsageTracker; null before the tracker has started.
     */
    public UsageTracker getBackgroundSession() {
        return usageTracker;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Returns remoteConfig, the same object as getRemoteConfig.
     */
    public RemoteConfig getConnectionState() {
        return remoteConfig;
    }

    public OfferwallInfo getOfferwallInfo() {
        return offerwallInfo;
    }

    /**
     * Same object as getOfferwallInfo, the handler for type 3 rows.
     */
    public OfferwallInfo getTypeThreeHandler() {
        return offerwallInfo;
    }

    /**
     * Handler filled from type 8 rows.
     */
    public AdPopupConfig getTypeEightHandler() {
        return adPopupConfig;
    }

    /**
     * Handler filled from type 9 rows.
     */
    public RecommendMessages getTypeNineHandler() {
        return recommendMessages;
    }

    /**
     * Same AdConfig as getAdSettings and getAdConfig, filled from type 10 rows.
     */
    public AdConfig getTypeTenHandler() {
        return adConfig;
    }

    public AdConfig getAdSettings() {
        return adConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }
}
