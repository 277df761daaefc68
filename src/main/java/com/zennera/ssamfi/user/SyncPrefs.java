/*
 * Keeps sync bookkeeping in its own private preferences file: user update and sync times, an
 * overall sync time, a user-sync flag, and timestamp strings for access points and app config. The
 * class is marked deprecated. Some writers use commit, which writes to disk synchronously, while
 * the others use apply, which writes asynchronously.
 */
package com.zennera.ssamfi.user;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class SyncPrefs {
    private static final String SYNC_PERF_FILENAME = "ssamfi.sync.pref";
    private static final String KEY_USER_SYNC = "UserInfoSync";
    private static final String KEY_USER_LAST_UPDATED_AT = "LastUserUpdatedAt";
    private static final String KEY_USER_LAST_SYNC_AT = "LastUserSyncAt";
    private static final String KEY_LAST_SYNC_AT = "LastSyncAt";
    private static final String KEY_AP_LAST_UPDATED_AT = "LastAPUpdatedAt";
    private static final String KEY_APP_CONFIG_LAST_UPDATED_AT = "LastAppConfigUpdatedAt";

    public static long getLastUserUpdatedAt(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        return PREFS.getLong(KEY_USER_LAST_UPDATED_AT, 0);
    }

    public static synchronized String getLastApUpdatedAt(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        // Returns a fixed ISO-8601 timestamp string when nothing has been stored, so callers
        // always receive a parsable value rather than null.
        return PREFS.getString(KEY_AP_LAST_UPDATED_AT, "2015-01-01T04:52:05.434Z");
    }

    public static synchronized String getLastAppConfigUpdatedAt(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        return PREFS.getString(KEY_APP_CONFIG_LAST_UPDATED_AT, "2015-01-01T04:52:05.434Z");
    }

    /**
     * commit blocks until the write finishes, so a value read straight afterwards reflects it on
     * disk as well as in memory.
     */
    public static synchronized void setUserInfoSync(Context context, boolean UserInfoSync) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        SharedPreferences.Editor editor = PREFS.edit();
        editor.putBoolean(KEY_USER_SYNC, UserInfoSync);
        editor.commit();
    }

    /**
     * Not synchronized and written with apply, unlike the commit-based setters around it.
     */
    public static void setLastUserUpdatedAt(Context context, long lastUserUpdatedAt) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        PREFS.edit().putLong(KEY_USER_LAST_UPDATED_AT, lastUserUpdatedAt).apply();
    }

    public static void setLastUserSyncAt(Context context, long lastUserSyncAt) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        SharedPreferences.Editor editor = PREFS.edit();
        editor.putLong(KEY_USER_LAST_SYNC_AT, lastUserSyncAt);
        editor.commit();
    }

    public static synchronized void setLastSyncAt(Context context, long lastSyncAt) {
        SharedPreferences PREFS = context.getSharedPreferences(SYNC_PERF_FILENAME, 0);
        SharedPreferences.Editor editor = PREFS.edit();
        editor.putLong(KEY_LAST_SYNC_AT, lastSyncAt);
        editor.commit();
    }
}
