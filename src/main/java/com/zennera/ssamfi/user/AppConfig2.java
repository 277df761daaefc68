/*
 * Stores and reads app settings in one private SharedPreferences file, "ssamfi.config.pref",
 * through static setters and getters that each address one fixed string key. Every method is
 * static synchronized, so calls lock on the class and never run at the same time as each other;
 * each call fetches the preferences object afresh instead of caching it. Getters return a built-in
 * default when a key has never been written, and every notice-state getter defaults to true.
 * getDataUsageLimit is the one derived value: it maps the stored range index to one of three byte
 * limits parsed from DATA_LIMIT_LABELS. Most setters write with commit, which blocks until the
 * write finishes, while a few use apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.zennera.ssamfi.user;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import com.zennera.ssamfi.helper.CommonUtils;

/**
 * Holds no instance state; all persistent state lives in the shared preferences file, and a setter
 * and getter are linked only by spelling the same key string, so renaming a key on one side alone
 * makes the getter fall back to its default.
 */
public class AppConfig2 {

    /**
     * Human-readable limit labels; the byte limits below are computed from these strings, so
     * editing a label changes the matching limit.
     */
    public static final String[] DATA_LIMIT_LABELS = {"50MB", "100MB", "200MB"};

    /**
     * Computed once at class initialization by parsing the labels, so a label that CommonUtils
     * cannot parse shows up when AppConfig2 is first loaded rather than when a limit is read.
     */
    public static final long LIMIT_50MB = CommonUtils.parseSizeToBytes(DATA_LIMIT_LABELS[0]);
    public static final long LIMIT_100MB = CommonUtils.parseSizeToBytes(DATA_LIMIT_LABELS[1]);
    public static final long LIMIT_200MB = CommonUtils.parseSizeToBytes(DATA_LIMIT_LABELS[2]);


    /**
     * Uses commit, so the value is on disk before the method returns; the boolean success result
     * of commit is not checked.
     */
    public static synchronized void setContentAdNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("ContentAdNoticeState", state);
        editor.commit();
    }

    public static synchronized void setCouponNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("CouponNoticeState", state);
        editor.commit();
    }

    /**
     * Uses apply, so a getter sees the new value immediately but the disk write may finish after
     * this returns; the default read back for this key is false.
     */
    public static synchronized void setSmartServiceDailyActiveState(Context context, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("SmartServiceDailyActiveState", state).apply();
    }

    /**
     * Stored as a long so byte counts beyond the int range fit; the getter returns 0 until this is
     * first written.
     */
    public static synchronized void setDataUsageNoticeLastValue(Context context, long lastValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putLong("DataUsageNoticeLastValue", lastValue);
        editor.commit();
    }

    /**
     * The index is stored unchecked; only getDataUsageLimit gives it meaning, where 2 and 3 select
     * the larger limits and any other value, including 0 or a negative number, falls back to the
     * 50MB limit.
     */
    public static synchronized void setDataUsageNoticeRangeIndex(Context context, int index) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putInt("DataUsageNoticeRangeIndex", index);
        editor.commit();
    }

    public static synchronized void setDataUsageNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("DataUsageNoticeState", state);
        editor.commit();
    }

    /**
     * Plain counter; the caller supplies the full new value, so incrementing means reading with
     * getDataUsageResetCount first, and the synchronized lock covers only each single call, not
     * that read-then-write pair.
     */
    public static synchronized void setDataUsageResetCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putInt("DataUsageResetCount", count);
        editor.commit();
    }

    /**
     * Together with getIsUserCheckedGuide this acts as a one-time flag: unset reads as false until
     * something stores true.
     */
    public static synchronized void setIsUserCheckedGuide(Context context, boolean readGuide) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("IsUserCheckedGuide", readGuide);
        editor.commit();
    }

    public static synchronized void setIsUserSetUpFirstUsage(Context context, boolean doSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("IsUserSetUpFirstUsage", doSet);
        editor.commit();
    }

    public static synchronized void setLocationEnabledNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("LocationEnabledNoticeState", state);
        editor.commit();
    }

    /**
     * Written on every API level, although getOngoingNotificationLockScreenVisibility ignores the
     * stored value below Lollipop.
     */
    public static synchronized void setOngoingNotificationLockScreenVisibility(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("OngoingNotificationLockScreenVisibility", state);
        editor.commit();
    }

    /**
     * The integer code is stored as given; the getter returns 0 when nothing has been saved.
     */
    public static synchronized void setOngoingNotificationType(Context context, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putInt("OngoingNotificationType", type);
        editor.commit();
    }

    public static synchronized void setOfferwallNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("OfferwallNoticeState", state);
        editor.commit();
    }

    public static synchronized void setOngoingNotificationState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("OngoingNotificationState", state);
        editor.commit();
    }

    public static synchronized void setRewardNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("RewardNoticeState", state);
        editor.commit();
    }

    public static synchronized void setSoundState(Context context, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("SoundState", state).apply();
    }

    public static synchronized void setVibrateState(Context context, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("VibrateState", state).apply();
    }

    public static synchronized void setWifiConnectedNoticeState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("WifiConnectedNoticeState", state);
        editor.commit();
    }

    /**
     * Kept as a deprecated setter; its getter defaults to mode 1 when nothing is stored.
     */
    @Deprecated
    public static synchronized void setWifiConnectionMode(Context context, int mode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putInt("WifiConnectionMode", mode);
        editor.commit();
    }

    /**
     * Defaults to true, so the service reads as enabled until setConnectionServiceState stores
     * false.
     */
    public static synchronized boolean getConnectionServiceState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("ConnectionServiceState", true);
    }

    public static synchronized boolean getContentAdNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("ContentAdNoticeState", true);
    }

    public static synchronized boolean getCouponNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("CouponNoticeState", true);
    }

    public static synchronized boolean getSmartServiceDailyActiveState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("SmartServiceDailyActiveState", false);
    }

    public static synchronized long getDataUsageNoticeLastValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getLong("DataUsageNoticeLastValue", 0L);
    }

    /**
     * Reads the range index and maps it to a byte limit. With no saved index the getter returns 1,
     * which hits the default branch and gives LIMIT_50MB; index 2 gives LIMIT_100MB and index 3
     * gives LIMIT_200MB.
     */
    public static synchronized long getDataUsageLimit(Context context) {
        int index = getDataUsageNoticeRangeIndex(context);
        long result;

        // The default branch is listed first but is only taken when no case matches, so index 1
        // and every unexpected value share the 50MB result.
        switch (index) {
            default:
                result = LIMIT_50MB;
                break;

            case 2:
                result = LIMIT_100MB;
                break;

            case 3:
                result = LIMIT_200MB;
                break;
        }

        return result;
    }

    /**
     * The default of 1 means a fresh install reports the smallest limit from getDataUsageLimit.
     */
    public static synchronized int getDataUsageNoticeRangeIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getInt("DataUsageNoticeRangeIndex", 1);
    }

    public static synchronized boolean getDataUsageNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("DataUsageNoticeState", true);
    }

    public static synchronized int getDataUsageResetCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getInt("DataUsageResetCount", 0);
    }

    /**
     * No setter for this key appears in this class; the read falls back to day 1 when the key is
     * absent.
     */
    public static synchronized int getDataUsageResetDay(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getInt("DataUsageResetDay", 1);
    }

    public static synchronized boolean getIsUserCheckedGuide(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsUserCheckedGuide", false);
    }

    public static synchronized boolean getIsUserSetUpFirstUsage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsUserSetUpFirstUsage", false);
    }

    public static synchronized boolean getLocationEnabledNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("LocationEnabledNoticeState", true);
    }

    /**
     * Returns 0 when no plan value has been stored, so callers get 0 rather than an error for an
     * unset plan.
     */
    public static synchronized long getMobileDataPlan(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getLong("MobileDataPlan", 0L);
    }

    /**
     * Below Lollipop (API 21) this returns true without touching preferences, because the
     * short-circuit skips the read; from API 21 on it returns the stored flag, defaulting to
     * false.
     */
    public static synchronized boolean getOngoingNotificationLockScreenVisibility(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE)
                        .getBoolean("OngoingNotificationLockScreenVisibility", false);
    }

    /**
     * Default type is 0 for a fresh install.
     */
    public static synchronized int getOngoingNotificationType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getInt("OngoingNotificationType", 0);
    }

    public static synchronized boolean getOfferwallNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("OfferwallNoticeState", true);
    }

    public static synchronized boolean getOngoingNotificationState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("OngoingNotificationState", true);
    }

    public static synchronized boolean getRewardNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("RewardNoticeState", true);
    }

    public static synchronized boolean getSoundState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("SoundState", true);
    }

    public static synchronized boolean getVibrateState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("VibrateState", true);
    }

    /**
     * Defaults to true like the other notice toggles; this class only reads this key.
     */
    public static synchronized boolean getWifiAwakenNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("WifiAwakenNoticeState", true);
    }

    public static synchronized boolean getWifiConnectedNoticeState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean("WifiConnectedNoticeState", true);
    }

    @Deprecated
    public static synchronized int getWifiConnectionMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        return sharedPreferences.getInt("WifiConnectionMode", 1);
    }

    /**
     * Written with apply rather than commit, so the value may reach disk after the call returns.
     */
    @Deprecated
    public static synchronized void setCheckedWifiConnectionMode(Context context, boolean ok) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("CheckedWifiConnectionMode", ok).apply();
    }

    /**
     * Paired with getConnectionServiceState; committing synchronously means a process restart
     * right after this call still sees the new state.
     */
    public static synchronized void setConnectionServiceState(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ssamfi.config.pref", MODE_PRIVATE).edit();
        editor.putBoolean("ConnectionServiceState", state);
        editor.commit();
    }

}
