/*
 * Runs background synchronization between the app and its servers. A one-shot CountDownTimer calls
 * syncIfDue, which compares four per-category intervals with timestamps kept in a private
 * SharedPreferences file and starts whichever fetches and log uploads are due. Each fetch sends a
 * stored last-updated string. A successful response goes to a save method that writes the rows to
 * SQLite in one transaction on the Bolts background executor and then advances that string. Static
 * helpers seed built-in public and telecom Wi-Fi data, registering public networks through
 * suggestions on Android 10 and later, or through Wi-Fi configurations on older versions.
 */
package com.zennera.ssamfi.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.TypedContentResponse;
import com.zennera.ssamfi.database.AdShopDao;
import com.zennera.ssamfi.database.AppConfigDao;
import com.zennera.ssamfi.database.DatabaseHelper;
import com.zennera.ssamfi.database.PublicWifiFormatDao;
import com.zennera.ssamfi.database.TelecomWifiDao;
import com.zennera.ssamfi.database.WifiNetworkDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.SecurityType;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.net2.AdLogUploader;
import com.zennera.ssamfi.net2.ServiceClients;
import com.zennera.ssamfi.net2.WifiLogUploader;
import com.zennera.ssamfi.net2.gson.AppConfig;
import com.zennera.ssamfi.net2.gson.ResAdShopList;
import com.zennera.ssamfi.net2.gson.ResBase;
import com.zennera.ssamfi.net2.gson.ResPublicWifiFormatList;
import com.zennera.ssamfi.wifi.WifiRepository;
import com.zennera.ssamfi.wifi.gson.PublicWifiFormat;
import com.zennera.ssamfi.wifi.gson.TelecomWifi;
import com.zennera.ssamfi.wifi.model.WifiType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import bolts.Continuation;
import bolts.Task;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncManager {
    /**
     * Called after saveAppConfigs or saveLocalLogs commits a batch of config rows. It is not
     * called when the save fails or for any other sync category.
     */
    public interface SyncListener {
        void onFinish();
    }

    /**
     * Used for the sync preferences, every DAO and DatabaseHelper, network checks and the
     * uploaders, so it is passed into every background continuation.
     */
    private Context appContext = null;
    /**
     * The pending countdown, or null after cancelTimer; startTimer replaces it each time it runs.
     */
    private CountDownTimer updateTimer = null;
    /**
     * Current Wi-Fi log uploader. uploadWifiLogs stops and replaces it, so each instance runs at
     * most one at a time.
     */
    private WifiLogUploader wifiLogUploader = null;
    /**
     * Current ad log uploader, kept the same way as the Wi-Fi one.
     */
    private AdLogUploader adLogUploader = null;
    /**
     * Optional callback, read only in the config save continuations.
     */
    private SyncListener listener = null;

    /**
     * 1000 * 60 * 80 = 4,800,000 ms, which is 80 minutes between config fetches. These intervals
     * are mutable statics, so a change affects every instance at its next due check.
     */
    public static int configSyncInterval = 1000 * 60 * 80;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes between Wi-Fi log uploads.
     */
    public static int wifiLogSyncInterval = 1000 * 60 * 30;
    /**
     * 1000 * 60 * 40 = 2,400,000 ms, which is 40 minutes between ad log uploads.
     */
    public static int adLogSyncInterval = 1000 * 60 * 40;
    /**
     * 1000 * 60 * 90 = 5,400,000 ms, which is 90 minutes. This one interval gates the ad shop,
     * public Wi-Fi format and telecom Wi-Fi fetches together.
     */
    public static int etcSyncInterval = 1000 * 60 * 90;
    /**
     * 10,000 ms, the delay before the single due check that each started timer performs.
     */
    public static int timerTotalMillis = 10000;

    public SyncManager(Context appContext) {
        this.appContext = appContext;
    }

    public SyncManager setSyncListener(SyncListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * cancelTimer runs first, so only one countdown per instance is pending. Because it also stops
     * running uploaders, restarting the timer aborts any upload still in progress.
     */
    public synchronized SyncManager startTimer() {
        cancelTimer();

        // Ticks every 100 ms, but only onFinish does any work. The timer does not restart itself,
        // so each startTimer call leads to at most one syncIfDue, about ten seconds later.
        updateTimer = new CountDownTimer(timerTotalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 1/10 초마다
            }

            @Override
            public void onFinish() {
                syncIfDue();
            }
        }.start();

        return this;
    }

    public synchronized void cancelTimer() {
        if (updateTimer != null) {
            // Exceptions from cancel are ignored. The field is still cleared, so the next
            // startTimer builds a fresh timer.
            try {updateTimer.cancel();} catch (Exception e) {}
            updateTimer = null;
        }

        // Uploads are stopped together with the timer, so cancelling leaves no uploader of this
        // instance running.
        cancelWifiLogUpload();
        cancelAdLogUpload();
    }

    /**
     * When the device is offline or UserPrefs refuses the service, nothing is written. Every
     * category then stays due and runs on the next call that passes this check.
     */
    public synchronized void syncIfDue() {
        if (!NetworkUtils.isNetworkAvailable(appContext)
                || !UserPrefs.getInstance(appContext).canUseService()) {
            return;
        }

        // The timestamp is stored before the request is sent, so a failed request is not retried
        // until the full interval passes again. For example, a config fetch that fails right after
        // 12:00 is next due at 13:20.
        if (isConfigSyncDue(appContext)) {
            setLastConfigSyncTime(appContext, System.currentTimeMillis());
            fetchAppConfigs();
        }
        if (isWifiLogSyncDue(appContext)) {
            setLastWifiLogSyncTime(appContext, System.currentTimeMillis());
            uploadWifiLogs();
        }
        if (isAdLogSyncDue(appContext)) {
            setLastAdLogSyncTime(appContext, System.currentTimeMillis());
            uploadAdLogs();
        }
        // One timestamp starts three independent enqueued requests. Each saves and advances its
        // own last-updated string, so one can succeed while another fails.
        if (isEtcSyncDue(appContext)) {
            setLastEtcSyncTime(appContext, System.currentTimeMillis());
            fetchAdShops();
            fetchPublicWifiFormats();
            fetchTelecomWifiList();
        }
    }

    /**
     * Due once now - (last + interval) >= 0, which means at least interval ms have passed. With no
     * stored time, last is 0, so the first check after install is always due. For example, last =
     * 1,000,000 makes this due from 5,800,000 ms on. If the clock moves backward, the check stays
     * false until it catches up.
     */
    public static boolean isConfigSyncDue(Context appContext) {
        Calendar calendar = Calendar.getInstance();
        return (calendar.getTimeInMillis() - (getLastConfigSyncTime(appContext) + configSyncInterval)) >= 0L;
    }

    /**
     * Same formula as the config check, with wifiLogSyncInterval.
     */
    public static boolean isWifiLogSyncDue(Context appContext) {
        Calendar calendar = Calendar.getInstance();
        return (calendar.getTimeInMillis() - (getLastWifiLogSyncTime(appContext) + wifiLogSyncInterval)) >= 0L;
    }

    /**
     * Same formula, with adLogSyncInterval.
     */
    public static boolean isAdLogSyncDue(Context appContext) {
        Calendar calendar = Calendar.getInstance();
        return (calendar.getTimeInMillis() - (getLastAdLogSyncTime(appContext) + adLogSyncInterval)) >= 0L;
    }

    /**
     * Same formula, with etcSyncInterval.
     */
    public static boolean isEtcSyncDue(Context appContext) {
        Calendar calendar = Calendar.getInstance();
        return (calendar.getTimeInMillis() - (getLastEtcSyncTime(appContext) + etcSyncInterval)) >= 0L;
    }

    public static long getLastConfigSyncTime(Context appContext) {
        // All sync state lives in the private "zennera.sync.pref" file. apply() writes to disk
        // asynchronously, so the newest value can be lost if the process dies right after.
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getLong("LastConfigSyncTime", 0L);
    }
    /**
     * Written by syncIfDue just before fetchAppConfigs is called.
     */
    public static void setLastConfigSyncTime(Context appContext, long time) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putLong("LastConfigSyncTime", time).apply();
    }
    /**
     * Synchronized on the class, like its setter. When nothing is stored, the fixed fallback
     * string is what the first config fetch sends. Both fetchAppConfigs and saveLocalLogs advance
     * this value.
     */
    public synchronized static String getLastAppConfigUpdatedDate(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getString("LastAppConfigUpdatedDate", "2015-01-01T04:52:05.434Z");
    }
    /**
     * Receives the updatedDate of the last config row committed in a batch.
     */
    public synchronized static void setLastAppConfigUpdatedDate(Context appContext, String updatedDate) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putString("LastAppConfigUpdatedDate", updatedDate).apply();
    }

    /**
     * Epoch milliseconds of the last Wi-Fi log upload start, 0 if none.
     */
    public static long getLastWifiLogSyncTime(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getLong("LastWifiLogSyncTime", 0L);
    }
    /**
     * Written by syncIfDue before uploadWifiLogs runs.
     */
    public static void setLastWifiLogSyncTime(Context appContext, long time) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putLong("LastWifiLogSyncTime", time).apply();
    }

    /**
     * Epoch milliseconds of the last ad log upload start, 0 if none.
     */
    public static long getLastAdLogSyncTime(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getLong("LastAdLogSyncTime", 0L);
    }
    public static void setLastAdLogSyncTime(Context appContext, long time) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putLong("LastAdLogSyncTime", time).apply();
    }

    /**
     * One shared timestamp for the shop, format and telecom fetches.
     */
    public static long getLastEtcSyncTime(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getLong("LastEtcSyncTime", 0L);
    }
    public static void setLastEtcSyncTime(Context appContext, long time) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putLong("LastEtcSyncTime", time).apply();
    }

    /**
     * Sent as the last argument of the ad shop request, with the same fixed fallback as the other
     * date getters.
     */
    public synchronized static String getLastAdShopUpdatedDate(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getString("LastAdShopUpdatedDate", "2015-01-01T04:52:05.434Z");
    }
    public synchronized static void setLastAdShopUpdatedDate(Context appContext, String updatedDate) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putString("LastAdShopUpdatedDate", updatedDate).apply();
    }

    /**
     * Read by fetchPublicWifiFormats and also by saveNewPublicWifiFormats, where it filters out
     * default formats that are not newer.
     */
    public static String getLastPublicWifiFormatUpdatedDate(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getString("LastPublicWifiFormatUpdatedDate", "2015-01-01T04:52:05.434Z");
    }
    /**
     * Written by the async format save and by both static registration paths, so all of them share
     * one value.
     */
    public static void setLastPublicWifiFormatUpdatedDate(Context appContext, String updatedDate) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putString("LastPublicWifiFormatUpdatedDate", updatedDate).apply();
    }

    /**
     * Read by fetchTelecomWifiList and by saveTelecomWifiList for the same kind of filtering.
     */
    public static String getLastTelecomWifiUpdatedDate(Context appContext) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        return pref.getString("LastTelecomWifiUpdatedDate", "2015-01-01T04:52:05.434Z");
    }
    public static void setLastTelecomWifiUpdatedDate(Context appContext, String updatedDate) {
        SharedPreferences pref = appContext.getSharedPreferences("zennera.sync.pref", Context.MODE_PRIVATE);
        pref.edit().putString("LastTelecomWifiUpdatedDate", updatedDate).apply();
    }

    /**
     * A null or empty response returns before any task is scheduled, so the stored shop date stays
     * unchanged.
     */
    protected void saveAdShops(ResAdShopList adShopList) {
        if (adShopList == null || adShopList.adShops == null || adShopList.adShops.size() < 1) return;

        // The chain starts from a completed task so that the database work runs on
        // BACKGROUND_EXECUTOR and not on the thread that delivered the response.
        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                AdShopDao dao = new AdShopDao(appContext);
                // The whole batch uses one writable database and one transaction. A -1 from the
                // DAO or any exception leaves the transaction unmarked, so endTransaction rolls
                // back every row of the batch.
                SQLiteDatabase sdb = new DatabaseHelper(appContext).getWritableDatabase();
                sdb.beginTransaction();
                try {
                    String lastUpdated = "";
                    // ret starts at 0, so a batch that contains only deletions still commits.
                    long ret = 0;
                    int size = adShopList.adShops.size();
                    for (int i = 0; i < size; i++) {
                        ResAdShopList.AdShop item = adShopList.adShops.get(i);
                        // shops whose push is not active are removed
                        if (item.pushStatus != 1) {
                            dao.deleteShop(sdb, item.shopId);
                            // A deleted shop also moves lastUpdated, so the saved date reflects
                            // the last item processed, whether it was kept or removed.
                            lastUpdated = item.updatedDate;
                            continue;
                        }

                        // Latitude and longitude go through CommonUtils.toRadians before their
                        // sine and cosine are taken, and these are stored next to the raw values.
                        // For example, latitude 0 gives sin 0 and cos 1. Push start and end are
                        // parsed with the pattern shown into epoch ms. A null pushDays is stored
                        // as "". updatedDate is parsed with DateHelper mode 3 into ms.
                        ret = dao.replaceShop(sdb, item.shopId, item.shopName, item.shopLat, item.shopLng
                                , Math.sin(CommonUtils.toRadians(item.shopLat)), Math.sin(CommonUtils.toRadians(item.shopLng))
                                , Math.cos(CommonUtils.toRadians(item.shopLat)), Math.cos(CommonUtils.toRadians(item.shopLng))
                                , CommonUtils.parseCalendar(item.pushStartDate, "yyyy-MM-dd HH:mm:ss").getTimeInMillis()
                                , CommonUtils.parseCalendar(item.pushEndDate, "yyyy-MM-dd HH:mm:ss").getTimeInMillis()
                                , item.pushTitle1, item.pushTitle2, item.pushMessage1, item.pushMessage2, item.pushImage
                                , item.pushDays == null ? "" : item.pushDays.toString(), DateHelper.parseDate(item.updatedDate, 3).getTime());
                        // A -1 result stops the loop, and the check below then skips the commit.
                        if (ret == -1) break;

                        lastUpdated = item.updatedDate;
                    }
                    // The stored date is the updatedDate of the last processed item in list order,
                    // so the list's final item decides what the next fetch sends.
                    if (ret != -1) {
                        sdb.setTransactionSuccessful();

                        if (lastUpdated != null && !lastUpdated.isEmpty()) {
                            try {
                                // Failure to store the date is ignored because the rows are
                                // already marked successful. The next fetch then resends the older
                                // date.
                                setLastAdShopUpdatedDate(appContext, lastUpdated);
                            } catch (Exception e) {}
                        }

                        return Task.forResult(null);
                    }

                    return Task.forError(new Exception("replaced fail."));
                } catch (Exception e) {
                } finally {
                    // endTransaction commits only when setTransactionSuccessful was called and
                    // otherwise rolls back. close then releases this helper's handle.
                    sdb.endTransaction();
                    sdb.close();
                }

                return Task.forError(new Exception("replaced fail."));
            }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Void, Void>() {
            // Only the fault state is read, so no listener is informed about ad shop saves.
            @Override
            public Void then(Task<Void> task) throws Exception {
                task.isFaulted();

                return null;
            }
        });
    }

    /**
     * There is no empty check here because fetchAppConfigs passes only non-empty lists. ret starts
     * at -1, so an empty list would fault without committing.
     */
    protected void saveAppConfigs(List<JsonObject> configs) {
        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                AppConfigDao dao = new AppConfigDao(appContext);
                SQLiteDatabase sdb = new DatabaseHelper(appContext).getWritableDatabase();
                sdb.beginTransaction();
                try {
                    String lastUpdated = "";
                    long ret = -1;
                    int size = configs.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject jo = configs.get(i);

                        // Each JsonObject is mapped to AppConfig. Rows are replaced by config
                        // type, with the content stored as its JSON string.
                        AppConfig item = new Gson().fromJson(jo, AppConfig.class);

                        ret = dao.replaceConfig(sdb, item.type, item.content.toString());
                        if (ret == -1) break;

                        lastUpdated = item.updatedDate;
                    }
                    if (ret != -1) {
                        sdb.setTransactionSuccessful();

                        if (lastUpdated != null && !lastUpdated.isEmpty()) {
                            try {
                                setLastAppConfigUpdatedDate(appContext, lastUpdated);
                            } catch (Exception e) {}
                        }

                        return Task.forResult(null);
                    }

                    return Task.forError(new Exception("replaced fail."));
                } finally {
                    sdb.endTransaction();
                    sdb.close();
                }
            }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // onFinish fires only after a committed batch and only when a listener was set.
                if (!task.isFaulted() && listener != null) {
                    listener.onFinish();
                }

                return null;
            }
        });
    }

    /**
     * A null or empty list returns at once, before any task is scheduled.
     */
    protected void savePublicWifiFormats(ResPublicWifiFormatList formatList) {
        if (formatList == null || formatList.items == null || formatList.items.size() < 1) return;

        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PublicWifiFormatDao dao = new PublicWifiFormatDao(appContext);
                SQLiteDatabase sdb = new DatabaseHelper(appContext).getWritableDatabase();
                sdb.beginTransaction();
                try {
                    String lastUpdated = "";
                    // Starts at 0, so a batch made only of status != 1 removals still commits.
                    long ret = 0;
                    int size = formatList.items.size();
                    for (int i = 0; i < size; i++) {
                        ResPublicWifiFormatList.Item item = formatList.items.get(i);
                        // A status other than 1 deletes the stored format. Only status 1 items are
                        // replaced with fresh content.
                        if (item.status != 1) {
                            dao.deleteFormat(sdb, item.id);
                        } else {
                            ret = dao.replaceFormat(sdb, item.id, item.status, item.content.toString()
                                    , item.updatedDate);
                            if (ret == -1) break;
                        }

                        // Deleted and replaced items both advance the date that is stored on
                        // commit.
                        lastUpdated = item.updatedDate;
                    }
                    if (ret != -1) {
                        sdb.setTransactionSuccessful();

                        if (lastUpdated != null && !lastUpdated.isEmpty()) {
                            try {
                                setLastPublicWifiFormatUpdatedDate(appContext, lastUpdated);
                            } catch (Exception e) {
                            }
                        }

                        return Task.forResult(null);
                    }

                    return Task.forError(new Exception("replaced fail."));
                } catch (Exception e) {
                } finally {
                    sdb.endTransaction();
                    sdb.close();
                }

                return Task.forError(new Exception("replaced fail."));
            }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                task.isFaulted();
                // The repository reloads formats whether or not the save committed, so the
                // in-memory list always follows the database afterwards.
                WifiRepository.loadPublicFormats(appContext);
                return null;
            }
        });
    }

    /**
     * Called only with non-empty lists. ret starts at -1, so only a list with at least one
     * successful replace commits.
     */
    protected void saveFetchedTelecomWifis(List<JsonObject> wifis) {
        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                TelecomWifiDao dao = new TelecomWifiDao(appContext);
                SQLiteDatabase sdb = new DatabaseHelper(appContext).getWritableDatabase();
                sdb.beginTransaction();
                try {
                    String lastUpdated = "";
                    long ret = -1;
                    int size = wifis.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject jo = wifis.get(i);
                        // Gson maps each object to TelecomWifi through a TypeToken, which gives
                        // the same result as passing TelecomWifi.class.
                        TelecomWifi item = new Gson().fromJson(jo, new TypeToken<TelecomWifi>(){}.getType());
                        ret = dao.replaceTelecomWifi(sdb, item.idx, item.ssid
                                , item.operator, item.updatedDate);
                        if (ret == -1) break;

                        lastUpdated = item.updatedDate;
                    }
                    if (ret != -1) {
                        sdb.setTransactionSuccessful();

                        if (lastUpdated != null && !lastUpdated.isEmpty()) {
                            try {
                                setLastTelecomWifiUpdatedDate(appContext, lastUpdated);
                            } catch (Exception e) {
                            }
                        }

                        return Task.forResult(null);
                    }

                    return Task.forError(new Exception("replaced fail."));
                } finally {
                    sdb.endTransaction();
                    sdb.close();
                }
            }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // The repository reloads telecom Wi-Fi only after a committed batch.
                if (!task.isFaulted()) {
                    WifiRepository.loadTelecomWifis(appContext);
                }

                return null;
            }
        });
    }

    /**
     * stop is called before the field is cleared, so a later uploadAdLogs never runs alongside an
     * older uploader.
     */
    protected void cancelAdLogUpload() {
        if (adLogUploader != null) {
            adLogUploader.stop();
            adLogUploader = null;
        }
    }

    protected void cancelWifiLogUpload() {
        if (wifiLogUploader != null) {
            wifiLogUploader.stop();
            wifiLogUploader = null;
        }
    }


    /**
     * Stores typed content from the given logs as config rows, the same way a config fetch does.
     * Null or empty input returns before any work is scheduled.
     */
    public void saveLocalLogs(List<ApiObject> logs) {
        if (logs == null || logs.size() < 1) return;

        Task.forResult(logs).onSuccessTask(new Continuation<List<ApiObject>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<ApiObject>> task) throws Exception {
                List<ApiObject> logList = task.getResult();
                AppConfigDao dao = new AppConfigDao(appContext);
                SQLiteDatabase sdb = new DatabaseHelper(appContext).getWritableDatabase();
                sdb.beginTransaction();
                try {
                    String lastUpdated = "";
                    long ret = -1;
                    int size = logList.size();
                    for (int i = 0; i < size; i++) {
                        // Each element is cast to TypedContentResponse. An element of another type
                        // throws here, and the catch below rolls the whole batch back.
                        TypedContentResponse item = (TypedContentResponse) logList.get(i);
                        // Type 0 entries are skipped and do not move the date. If every entry has
                        // type 0, ret stays -1, nothing commits, and the listener is not called.
                        if (item.getType() == 0) continue;

                        JSONObject jsonContent = item.getContent();
                        // Null content is stored as an empty string, so the DAO never receives
                        // null.
                        String strContent = jsonContent == null ? "" : jsonContent.toString();
                        ret = dao.replaceConfig(sdb, item.getType(), strContent);
                        if (ret == -1) break;

                        lastUpdated = item.getLastAt();
                    }
                    if (ret != -1) {
                        sdb.setTransactionSuccessful();

                        if (lastUpdated != null && !lastUpdated.isEmpty()) {
                            try {
                                // This writes the same key that fetchAppConfigs sends, so logs
                                // saved here change what the next config fetch asks for.
                                setLastAppConfigUpdatedDate(appContext, lastUpdated);
                            } catch (Exception e) {}
                        }

                        return Task.forResult(null);
                    }

                    return Task.forError(new Exception("replaced fail."));
                } catch (Exception e) {
                } finally {
                    sdb.endTransaction();
                }

                return Task.forError(new Exception("replaced fail."));
            }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isFaulted() && listener != null) {
                    listener.onFinish();
                }

                return null;
            }
        });
    }


    /**
     * Async Retrofit call for config rows that sends the stored config date. A non-2xx status, a
     * null body, isSuccess() false or an empty result list saves nothing and leaves the date as it
     * was.
     */
    public void fetchAppConfigs() {
        ServiceClients.getDefaultService().getAppConfigList(
                "freefi"
                , "app-config"
                , getLastAppConfigUpdatedDate(appContext)
        ).enqueue(new Callback<ResBase>() {
            @Override
            public void onResponse(Call<ResBase> call, Response<ResBase> response) {
                if (response.isSuccessful()) {
                    ResBase res = response.body();
                    if (res != null && res.isSuccess()) {
                        try {
                            List<JsonObject> content = res.getResults();
                            if (content != null && content.size() > 0) {
                                // saveAppConfigs does the database work in the background, so this
                                // callback only hands over the list.
                                saveAppConfigs(content);
                            }
                        } catch (Exception e) {
                            // parse fail;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResBase> call, Throwable t) {
                // network err;
            }
        });
    }

    // Public WiFi Formats fetch
    public void fetchPublicWifiFormats() {
        // Uses the public Wi-Fi service with the active id from UserPrefs. The single result
        // object is parsed with Gson into ResPublicWifiFormatList before it is saved.
        ServiceClients.getPublicWifiService().getPublicWifiFormatList(
                "publicwifi-rest"
                , "pw-format"
                , UserPrefs.getInstance(appContext).getActiveId()
                , getLastPublicWifiFormatUpdatedDate(appContext)
        ).enqueue(new Callback<ResBase>() {
            @Override
            public void onResponse(Call<ResBase> call, Response<ResBase> response) {
                if (response.isSuccessful()) {
                    ResBase res = response.body();
                    if (res != null && res.isSuccess()) {
                        try {
                            JsonObject content = res.getResult();
                            if (content != null) {
                                ResPublicWifiFormatList item = new Gson().fromJson(content, ResPublicWifiFormatList.class);
                                savePublicWifiFormats(item);
                            }
                        } catch (Exception e) {
                            // parse fail;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResBase> call, Throwable t) {
                // network err;
            }
        });
    }

    // Telecom Wifis fetch
    public void fetchTelecomWifiList() {
        // Uses the default service and sends the stored telecom date. The result list goes to
        // saveFetchedTelecomWifis only when it is non-empty.
        ServiceClients.getDefaultService().getTelecomWifiList(
                "freefi"
                , "aps"
                , "telecom"
                , getLastTelecomWifiUpdatedDate(appContext)
        ).enqueue(new Callback<ResBase>() {
            @Override
            public void onResponse(Call<ResBase> call, Response<ResBase> response) {
                if (response.isSuccessful()) {
                    ResBase res = response.body();
                    if (res != null && res.isSuccess()) {
                        try {
                            List<JsonObject> content = res.getResults();
                            if (content != null && content.size() > 0) {
                                saveFetchedTelecomWifis(content);
                            }
                        } catch (Exception e) {
                            // parse fail;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResBase> call, Throwable t) {
                // network err;
            }
        });
    }

    public void fetchAdShops() {
        // Uses the same service pattern as the format fetch. The result object becomes a
        // ResAdShopList, and any parse error is swallowed without changing the stored shop date.
        ServiceClients.getPublicWifiService().getAdShopList(
                "publicwifi-rest"
                , "ad-shop-list"
                , UserPrefs.getInstance(appContext).getActiveId()
                , getLastAdShopUpdatedDate(appContext)
        ).enqueue(new Callback<ResBase>() {
            @Override
            public void onResponse(Call<ResBase> call, Response<ResBase> response) {
                if (response.isSuccessful()) {
                    ResBase res = response.body();
                    if (res != null && res.isSuccess()) {
                        try {
                            JsonObject obj = res.getResult();
                            if (obj != null) {
                                ResAdShopList item = new Gson().fromJson(obj, ResAdShopList.class);
                                saveAdShops(item);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResBase> call, Throwable t) {
                // network err;
            }
        });
    }

    /**
     * The previous uploader is stopped before a new one starts. Both listeners are empty, so the
     * result of the upload is not acted on here.
     */
    public void uploadWifiLogs() {
        cancelWifiLogUpload();
        wifiLogUploader = new WifiLogUploader(appContext);
        wifiLogUploader.setFinishListener(new WifiLogUploader.FinishListener() {
            @Override
            public void onFinish() {

            }
        });
        wifiLogUploader.setErrorListener(new WifiLogUploader.ErrorListener() {
            @Override
            public void onError(Exception errorObj) {

            }
        });
        wifiLogUploader.start();
    }

    /**
     * Same replace-then-start sequence as the Wi-Fi uploader, using AdLogUploader.
     */
    public void uploadAdLogs() {
        cancelAdLogUpload();

        adLogUploader = new AdLogUploader(appContext);
        adLogUploader.setFinishListener(new AdLogUploader.FinishListener() {
            @Override
            public void onFinish() {

            }
        });
        adLogUploader.setErrorListener(new AdLogUploader.ErrorListener() {
            @Override
            public void onError(Exception errorObj) {

            }
        });
        adLogUploader.start();
    }

    /**
     * Double-brace initialization fills an anonymous ArrayList subclass when the class loads. Each
     * inner block builds one item inside its own try, so a failure drops only that item. The four
     * items share type 2, status 1, connect type 1, compare type 0 and the same auth fields, and
     * differ only in compare value, id and updatedDate.
     */
    public static final List<ResPublicWifiFormatList.Item> defaultPublicWifiItems = new ArrayList<ResPublicWifiFormatList.Item>() {
        {
            {
                try {
                    ResPublicWifiFormatList.Item item = new ResPublicWifiFormatList.Item();
                    item.setId("5f8d28d583a31354e02811f1");
                    item.setType(2);
                    item.setStatus(1);
                    Gson gson = new Gson();
                    Gson gson2 = new Gson();
                    PublicWifiFormat publicWifiFormat = new PublicWifiFormat();
                    publicWifiFormat.setConnectType(1);
                    publicWifiFormat.setCompareType(0);
                    publicWifiFormat.setCompareValue("PublicWifi@BUS_Secure");
                    PublicWifiFormat.Auth auth = new PublicWifiFormat.Auth();
                    auth.setEapId("wifi");
                    auth.setPassword("wifi");
                    publicWifiFormat.setAuth(auth);
                    // The format is serialized with Gson and parsed back into a JsonObject, so it
                    // has the same form as content parsed from a server response.
                    item.setContent(gson.fromJson(gson2.toJson(publicWifiFormat), JsonObject.class));
                    // saveNewPublicWifiFormats compares this date with the stored format date, and
                    // the item is used only if it is strictly newer.
                    item.setUpdatedDate("2020-10-19T05:51:09.123Z");
                    add(item);
                } catch (Exception e) {

                }
            }

            {
                try {
                    ResPublicWifiFormatList.Item item = new ResPublicWifiFormatList.Item();
                    item.setId("5f90cc026f6ff30cc6472099");
                    item.setType(2);
                    item.setStatus(1);
                    Gson gson = new Gson();
                    Gson gson2 = new Gson();
                    PublicWifiFormat publicWifiFormat = new PublicWifiFormat();
                    publicWifiFormat.setConnectType(1);
                    publicWifiFormat.setCompareType(0);
                    publicWifiFormat.setCompareValue("PublicWiFi@BUS_Secure");
                    PublicWifiFormat.Auth auth = new PublicWifiFormat.Auth();
                    auth.setEapId("wifi");
                    auth.setPassword("wifi");
                    publicWifiFormat.setAuth(auth);
                    item.setContent(gson.fromJson(gson2.toJson(publicWifiFormat), JsonObject.class));
                    item.setUpdatedDate("2020-10-22T00:02:52.123Z");
                    add(item);
                } catch (Exception e) {

                }
            }

            {
                try {
                    ResPublicWifiFormatList.Item item = new ResPublicWifiFormatList.Item();
                    item.setId("5f90cc5e7aaad80c60e6beb6");
                    item.setType(2);
                    item.setStatus(1);
                    Gson gson = new Gson();
                    Gson gson2 = new Gson();
                    PublicWifiFormat publicWifiFormat = new PublicWifiFormat();
                    publicWifiFormat.setConnectType(1);
                    publicWifiFormat.setCompareType(0);
                    publicWifiFormat.setCompareValue("Public Wifi Secure");
                    PublicWifiFormat.Auth auth = new PublicWifiFormat.Auth();
                    auth.setEapId("wifi");
                    auth.setPassword("wifi");
                    publicWifiFormat.setAuth(auth);
                    item.setContent(gson.fromJson(gson2.toJson(publicWifiFormat), JsonObject.class));
                    item.setUpdatedDate("2020-10-22T00:04:50.123Z");
                    add(item);
                } catch (Exception e) {

                }
            }

            {
                try {
                    ResPublicWifiFormatList.Item item = new ResPublicWifiFormatList.Item();
                    item.setId("5f90cc9c6f6ff30cc647209a");
                    item.setType(2);
                    item.setStatus(1);
                    Gson gson = new Gson();
                    Gson gson2 = new Gson();
                    PublicWifiFormat publicWifiFormat = new PublicWifiFormat();
                    publicWifiFormat.setConnectType(1);
                    publicWifiFormat.setCompareType(0);
                    publicWifiFormat.setCompareValue("Public WiFi Secure");
                    PublicWifiFormat.Auth auth = new PublicWifiFormat.Auth();
                    auth.setEapId("wifi");
                    auth.setPassword("wifi");
                    publicWifiFormat.setAuth(auth);
                    item.setContent(gson.fromJson(gson2.toJson(publicWifiFormat), JsonObject.class));
                    item.setUpdatedDate("2020-10-22T00:05:28.123Z");
                    add(item);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Eleven built-in entries, each holding an idx, an SSID, an operator code and an updatedDate
     * string. saveTelecomWifiList filters them by date like any server data.
     */
    public static final List<TelecomWifi> defaultTelecomWifis = new ArrayList<TelecomWifi>() {
        {
            add(new TelecomWifi(16, "FREE_U+zone", "45006", "2016-04-27T08:25:50Z"));
            add(new TelecomWifi(18, "T wifi zone_secure", "45005", "2016-04-27T08:25:50Z"));
            add(new TelecomWifi(20, "T Free WiFi Zone", "45005", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(21, "T wifi zone wl1.4", "45005", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(22, "T wifi zone", "45005", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(23, "olleh GiGA WiFi", "45008", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(24, "ollehWiFi", "45008", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(25, "kt_free_wifi", "45008", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(26, "KT GiGA WiFi", "45008", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(27, "KT WiFi", "45008", "2018-05-18T04:55:45Z"));
            add(new TelecomWifi(30, "U+zone", "45006", "2018-05-18T04:55:45Z"));
        }
    };

    /**
     * Both default lists go through the same date filters as later updates. Defaults that are not
     * newer than the stored dates are skipped, so a repeat call writes nothing new. An exception
     * while saving formats also skips the telecom list.
     */
    public static void loadDefaultWifiData(Context appContext) {
        try {
            List<ResPublicWifiFormatList.Item> formats = defaultPublicWifiItems;
            saveNewPublicWifiFormats(appContext, formats);

            List<TelecomWifi> wifis = defaultTelecomWifis;
            saveTelecomWifiList(appContext, wifis);
        } catch (Exception e) {

        }
    }

    /**
     * Runs synchronously on the caller's thread. It keeps only items with a non-empty updatedDate
     * strictly after the stored date, so an item whose date equals the stored one is skipped.
     * Items whose connect type is neither SecureEap nor DebugWpa2Psk are dropped and never saved
     * by this path.
     */
    public static void saveNewPublicWifiFormats(Context appContext, List<ResPublicWifiFormatList.Item> itemList) {
        if (itemList != null && itemList.size() > 0) {
            long lastUpdateTime = DateHelper.parseDate(getLastPublicWifiFormatUpdatedDate(appContext), 3).getTime();
            List<ResPublicWifiFormatList.Item> newItems = new ArrayList<>();
            int size = itemList.size();
            for (int i = 0; i < size; i++) {
                ResPublicWifiFormatList.Item item = itemList.get(i);
                if (item.updatedDate != null && !item.updatedDate.isEmpty()
                && DateHelper.parseDate(item.updatedDate, 3).getTime() > lastUpdateTime) {
                    PublicWifiFormat format = new Gson().fromJson(item.content, PublicWifiFormat.class);
                    if (format.getConnectType() == PublicWifiFormat.ConnectType.SecureEap || format.getConnectType() == PublicWifiFormat.ConnectType.DebugWpa2Psk) {
                        newItems.add(item);
                    }
                }
            }
            if (newItems.size() > 0) {
                // Suggestions are used on API 29 (Q) and later, and direct Wi-Fi configurations on
                // older releases. Both paths save the format rows and the date.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveWifiSuggestions(appContext, newItems);
                } else {
                    saveWifiConfigurations(appContext, newItems);
                }
            }
        }
    }

    /**
     * Works item by item without a transaction. Each kept item is registered with the system and
     * then saved to the format table whether or not registration succeeded.
     */
    protected static void saveWifiSuggestions(Context appContext, List<ResPublicWifiFormatList.Item> itemList) {
        if (itemList != null && itemList.size() > 0) {
            String lastUpdateDate = "";
            int size = itemList.size();
            for (int i = 0; i < size; i++) {
                ResPublicWifiFormatList.Item item = itemList.get(i);
                PublicWifiFormat format = new Gson().fromJson(item.content, PublicWifiFormat.class);
                SecurityType securityType = SecurityType.None;
                if (format.getConnectType() == PublicWifiFormat.ConnectType.SecureEap) {
                    securityType = SecurityType.Wpa2Eap;
                } else if (format.getConnectType() == PublicWifiFormat.ConnectType.DebugWpa2Psk) {
                    securityType = SecurityType.Wpa2Psk;
                } else {
                    continue;
                }

                // Only items of type 2 are registered with the system. Items of other types still
                // reach the format save below.
                if (item.type == 2) {
                    List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
                    if (securityType == SecurityType.Wpa2Eap) {
                        // The compare value is used as the SSID. The EAP config is built from the
                        // auth id and password.
                        suggestions.add(NetworkUtils.createEapSuggestion(format.getCompareValue(),
                                NetworkUtils.createEapConfig(format.getAuth().getEapId(), format.getAuth().getPassword(), 0)));
                    } else {
                        if (securityType == SecurityType.Wpa2Psk) {
                            suggestions.add(NetworkUtils.createWpa2PskSuggestion(format.getCompareValue(), format.getAuth().getPassword()));
                        }
                    }

                    if (suggestions.size() > 0) {
                        int ret = WifiUtils.addSuggestions(appContext, suggestions);
                        // Only a return of 0 is treated as success. The findNetwork check by SSID,
                        // public type and security code stops a second call from adding a
                        // duplicate row.
                        if (ret == 0) {
                            WifiNetworkDao wifiDao = new WifiNetworkDao(appContext);
                            if (wifiDao.findNetwork(format.getCompareValue(), WifiType.Public.getCode(), securityType.getCode()) == null) {
                                wifiDao.insertNetwork(format.getCompareValue(), "", WifiType.Public.getCode(), securityType.getCode());
                            }
                        }
                    }
                }
                PublicWifiFormatDao formatDao = new PublicWifiFormatDao(appContext);
                formatDao.saveFormat(item.id, item.status, item.content.toString(), item.updatedDate);
                // The stored date ends up as the last saved item's date in list order, not the
                // largest date, so input sorted oldest first keeps the stored date at the newest
                // item.
                lastUpdateDate = item.updatedDate;
            }

            if (lastUpdateDate != null && !lastUpdateDate.isEmpty()) {
                setLastPublicWifiFormatUpdatedDate(appContext, lastUpdateDate);
            }
        }
    }

    /**
     * Pre-Q counterpart of saveWifiSuggestions, with the same connect type mapping, type 2 rule
     * and per-item format saving.
     */
    protected static void saveWifiConfigurations(Context appContext, List<ResPublicWifiFormatList.Item> itemList) {
        if (itemList != null && itemList.size() > 0) {
            String lastUpdateDate = "";
            int size = itemList.size();
            for (int i = 0; i < size; i++) {
                ResPublicWifiFormatList.Item item = itemList.get(i);
                PublicWifiFormat format = new Gson().fromJson(item.content, PublicWifiFormat.class);

                SecurityType securityType = SecurityType.None;
                if (format.getConnectType() == PublicWifiFormat.ConnectType.SecureEap) {
                    securityType = SecurityType.Wpa2Eap;
                } else if (format.getConnectType() == PublicWifiFormat.ConnectType.DebugWpa2Psk) {
                    securityType = SecurityType.Wpa2Psk;
                } else {
                    continue;
                }

                if (item.type == 2) {
                    int networkId = -1;
                    try {
                        // A lookup that throws leaves networkId at -1, so the network is added as
                        // if it had not been found.
                        networkId = WifiUtils.findNetworkId(appContext, format.getCompareValue(), securityType);
                    } catch (Exception e) {
                    }
                    if (networkId == -1) {
                        // Errors while adding are swallowed, so the format row and the date are
                        // still saved for this item.
                        try {
                            WifiUtils.addNetwork(appContext, NetworkUtils.createWifiConfiguration(securityType, format.getCompareValue(), null, format.getAuth().getPassword(), format.getAuth().getEapId()));
                        } catch (Exception e) {
                        }
                    }
                }
                PublicWifiFormatDao formatDao = new PublicWifiFormatDao(appContext);
                formatDao.saveFormat(item.id, item.status, item.content.toString(), item.updatedDate);
                lastUpdateDate = item.updatedDate;
            }

            if (lastUpdateDate != null && !lastUpdateDate.isEmpty()) {
                setLastPublicWifiFormatUpdatedDate(appContext, lastUpdateDate);
            }
        }
    }

    // 기존 텔레콤 와이파이 저장...
    protected static void saveTelecomWifiList(Context appContext, List<TelecomWifi> telecomWifis) {
        // Runs synchronously with one transaction. Only items strictly newer than the stored
        // telecom date are replaced. ret starts at -1, so when no item is newer nothing is
        // committed and the date stays the same. A -1 from the DAO stops the loop and rolls back
        // the whole batch.
        if (telecomWifis != null && telecomWifis.size() > 0) {
            long lastUpdateTime = DateHelper.parseDate(getLastTelecomWifiUpdatedDate(appContext), 3).getTime();
            TelecomWifiDao dao = new TelecomWifiDao(appContext);
            SQLiteDatabase sdb = new DatabaseHelper(appContext).getWritableDatabase();
            sdb.beginTransaction();
            try {
                String lastUpdateDate = "";
                long ret = -1;
                int size = telecomWifis.size();
                for (int i = 0; i < size; i++) {
                    TelecomWifi item = telecomWifis.get(i);
                    if (item.updatedDate != null && !item.updatedDate.isEmpty()
                            && DateHelper.parseDate(item.updatedDate, 3).getTime() > lastUpdateTime) {
                        ret = dao.replaceTelecomWifi(sdb, item.idx, item.ssid, item.operator, item.updatedDate);
                        if (ret == -1) break;
                        lastUpdateDate = item.updatedDate;
                    }
                }
                if (ret != -1) {
                    sdb.setTransactionSuccessful();
                    try {
                        // The stored date is that of the last newer item in list order, so the
                        // next run and the next fetch compare against it.
                        if (lastUpdateDate != null && !lastUpdateDate.isEmpty()) {
                            setLastTelecomWifiUpdatedDate(appContext, lastUpdateDate);
                        }
                    } catch (Exception e) {
                    }
                }
            } finally {
                sdb.endTransaction();
                sdb.close();
            }
        }
    }
}
