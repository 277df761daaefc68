/*
 * Keeps reward settings and counters in one private SharedPreferences file and derives point
 * figures from them. The base and extra limits are fixed at 100 each, and the data and point units
 * come from stored rules. An active extension or the first-run day switches on a bonus, which
 * calcExtraPoints adds to the points earned from a UsageSnapshot. Most accessors are static
 * synchronized and so lock on the class; writes use apply, so they reach disk asynchronously.
 */
package com.zennera.ssamfi.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.config.UsageSnapshot;

import java.util.Calendar;
import java.util.Date;

public class RewardPrefs {
    /**
     * Every accessor opens this file with mode 0, which is MODE_PRIVATE.
     */
    private static final String PERF_FILENAME = "ssamfi.reward.pref";

    public static final String KEY_REWARD_POINT = "TodayRewardPoint";
    /**
     * setMaxRewardPoint stores this value, but the limits below are constants and never read it.
     */
    public static final String KEY_MAX_REWARD_POINT = "MaxRewardPoint";
    public static final String KEY_RULE_DATA_REWARD_UNIT = "DataRewardUnit";
    public static final String KEY_RULE_POINT_REWARD_UNIT = "PointRewardUnit";
    public static final String KEY_EXTEND_REWARD_END_AT = "ExtendRewardEndAt";
    public static final String KEY_EXTRA_POINT_POPUP_IGNORE_DAY = "ExtraPointPopupIgnoredDay";
    public static final String KEY_FREEFI_SHARE_SENDER_ID = "FreeFiShareSenderId";
    public static final String KEY_FREEFI_SHARE_SENDER_CODE = "FreeFiShareSenderCode";

    public static int getPointLimit(Context context) {
        return 100;
    }

    public static int getExtraPointLimit(Context context) {
        return 100;
    }

    public static synchronized int getTotalPoints(Context context) {
        return getPointLimit(context) + getExtraPointLimit(context);
    }

    /**
     * For example, with an extension running the result is 200; otherwise it is 100.
     */
    public static synchronized int getAvailablePoints(Context context, long timeMillis) {
        return isExtendActive(context, timeMillis) ? getTotalPoints(context) : getPointLimit(context);
    }

    public static synchronized int getDataRewardUnit(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        // Megabytes of usage needed per reward step; 2 unless a rule has been stored.
        return PREFS.getInt(KEY_RULE_DATA_REWARD_UNIT, 2);
    }

    public static synchronized int getPointRewardUnit(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        return PREFS.getInt(KEY_RULE_POINT_REWARD_UNIT, 1);
    }

    /**
     * Fills in today's points and the stored units, then defers to calcExtraPoints.
     */
    public static synchronized int calcPoints(Context context, long currentTime, UsageSnapshot usageSnapshot) throws Exception {
        return calcExtraPoints(context, currentTime, usageSnapshot, getTodayRewardPoint(context), getDataRewardUnit(context), getPointRewardUnit(context));
    }

    /**
     * Example outside any bonus period: a snapshot of 50 MB with units 2 and 1 and 10 points
     * earned gives 50 / 2 * 1 = 25, then ceil((25 - 10) / 1) = 15. On the first-run day with 40
     * points the temporary reward drops to 0, giving 25 plus a bonus of 100 - 40 = 60, so 85.
     */
    public static synchronized int calcExtraPoints(Context context, long currentTime, UsageSnapshot usageSnapshot, int rewardPoint, int dataRewardUnit, int pointRewardUnit) throws Exception {
        boolean withinPeriod = isWithinPeriod(context, currentTime);
        boolean extendActive = isExtendActive(context, currentTime);

        int extraPoint = 0;
        // A snapshot taken on a different day adds nothing from usage, leaving only the bonus
        // term.
        if (CommonUtils.isSameDay(currentTime, usageSnapshot.getCreatedAtMillis())) {
            // During the first-run day or an extension, the first 100 points count towards the bonus
            int tempReward = rewardPoint;
            if (withinPeriod || extendActive) {
                tempReward = rewardPoint - 100;
                if (tempReward < 0)
                    tempReward = 0;
            }

            int pointLimit = getPointLimit(context);
            double totalUsage = usageSnapshot.getMobileBytes() + usageSnapshot.getWifiBytes();
            double mbSize = Math.pow(1024, 2);
            int usageMb = (int)(totalUsage / mbSize);
            // Integer division happens before the multiply, so 51 MB with unit 2 still yields 25.
            // A stored data unit of 0 throws ArithmeticException.
            int totalPoints = usageMb / dataRewardUnit * pointRewardUnit;
            totalPoints = totalPoints > pointLimit ? pointLimit : totalPoints;
            extraPoint = (int)(Math.ceil((double)(totalPoints - tempReward)/(double)pointRewardUnit));
        }

        // The bonus is the part of the first 100 points not yet earned, so it falls to 0 once 100
        // or more points have been earned.
        return extraPoint + ((withinPeriod || extendActive) ? 100 - (rewardPoint > 100 ? 100 : rewardPoint) : 0);
    }

    public static synchronized boolean isWithinPeriod(Context context, long currentTime) {
        try {
            // A first-run time of 0 counts as unset; that case, and any exception, yields false.
            long firstRunAt = UserPrefs.getFirstRunAt(context);
            if (firstRunAt != 0) {
                return CommonUtils.isSameDay(firstRunAt, currentTime);
            }
        } catch (Exception ignored) {}
        return false;
    }

    public static synchronized boolean isExtendActive(Context context, long currentTime) {
        // The end time is inclusive, and the default of 0 is false for any current time.
        return currentTime <= getExtendRewardEndAt(context);
    }

    public static boolean isExtraPopupSuppressed(Context context) {
        Calendar today = Calendar.getInstance();
        Calendar ignoredDay = Calendar.getInstance();
        ignoredDay.setTimeInMillis(getExtraPointPopupIgnoredDay(context));

        // True until the midnight stored by ignoreExtraPointPopupForDays; it is false when nothing
        // has been stored.
        return today.getTimeInMillis() < ignoredDay.getTimeInMillis();
    }

    /**
     * Unlike most accessors here, this one is not synchronized; it defaults to 0.
     */
    public static int getTodayRewardPoint(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        return PREFS.getInt(KEY_REWARD_POINT, 0);
    }

    public static synchronized long getExtendRewardEndAt(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        return PREFS.getLong(KEY_EXTEND_REWARD_END_AT, 0);
    }

    public static long getExtraPointPopupIgnoredDay(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        return PREFS.getLong(KEY_EXTRA_POINT_POPUP_IGNORE_DAY, 0);
    }

    public static String getFreeFiShareSenderId(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        return PREFS.getString(KEY_FREEFI_SHARE_SENDER_ID, "");
    }

    public static String getFreeFiShareSenderCode(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        return PREFS.getString(KEY_FREEFI_SHARE_SENDER_CODE, "");
    }

    public static synchronized void setDataRewardUnit(Context context, int dataRewardUnit) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putInt(KEY_RULE_DATA_REWARD_UNIT, dataRewardUnit).apply();
    }

    public static synchronized void setPointRewardUnit(Context context, int pointRewardUnit) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putInt(KEY_RULE_POINT_REWARD_UNIT, pointRewardUnit).apply();
    }

    public static synchronized void setMaxRewardPoint(Context context, int maxRewardPoint) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putInt(KEY_MAX_REWARD_POINT, maxRewardPoint).apply();
    }

    /**
     * Counts the current day, so a daysBetween result of 0 returns 1. Throws once the end time has
     * passed or when no end time is stored.
     */
    public static synchronized long getExtendRemainingDays(Context context, long currentTime) throws Exception {
        long extendRewardEndAt = getExtendRewardEndAt(context);
        if (currentTime <= extendRewardEndAt) {
            long days = CommonUtils.daysBetween(currentTime, extendRewardEndAt);
            return days + 1;
        } else {
            throw new Exception("invalid value");
        }
    }

    public static synchronized void setExtendRewardEndAt(Context context, long giftExtendEndAt) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putLong(KEY_EXTEND_REWARD_END_AT, giftExtendEndAt).apply();
    }

    /**
     * A null or empty string clears the extension by storing 0; if parsing fails, the stored end
     * time is left unchanged.
     */
    public static synchronized void setExtendRewardEndAtFrom(Context context, String giftExtendEndDate) {
        if (giftExtendEndDate == null || giftExtendEndDate.isEmpty())
            setExtendRewardEndAt(context, 0);
        else {
            try {
                Date endDate = DateHelper.parseDate(giftExtendEndDate, 3);
                setExtendRewardEndAt(context, endDate.getTime());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Stores local midnight at the start of the day that is the given number of days ahead; for
     * example, 1 suppresses the popup until tomorrow begins.
     */
    public static void ignoreExtraPointPopupForDays(Context context, int days) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, days);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putLong(KEY_EXTRA_POINT_POPUP_IGNORE_DAY, today.getTimeInMillis()).apply();
    }

    public static void setTodayRewardPoint(Context context, int rewardPoint) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putInt(KEY_REWARD_POINT, rewardPoint).apply();
    }

    public static void setFreeFiShareSenderId(Context context, String freeFiShareSenderId) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putString(KEY_FREEFI_SHARE_SENDER_ID, freeFiShareSenderId).apply();
    }

    public static void setFreeFiShareSenderCode(Context context, String freeFiShareSenderCode) {
        SharedPreferences PREFS = context.getSharedPreferences(PERF_FILENAME, 0);
        PREFS.edit().putString(KEY_FREEFI_SHARE_SENDER_CODE, freeFiShareSenderCode).apply();
    }
}
