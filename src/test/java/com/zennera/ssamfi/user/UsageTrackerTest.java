/*
 * Drives the app's UsageTracker through Robolectric's TrafficStats counters and active-network
 * shadow. It reads the results back from the daily_data_usages table and from MonthlyDataUsageDao.
 * Each use() call is one reading: it sets the counters since boot and the network type, restarts
 * the day if the daily reset is due, then calls updateUsage. Tests force the day and month
 * rollovers by moving the stored next reset times into the past. They then check the row split,
 * the month id, the next scheduled alarm and the reward screen's reload after the midnight alarm
 * fires.
 */
package com.zennera.ssamfi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.config.MonthlyUsage;
import com.zennera.ssamfi.database.DatabaseHelper;
import com.zennera.ssamfi.database.MonthlyDataUsageDao;
import com.zennera.ssamfi.receiver.ResetAlarmReceiver;
import com.zennera.ssamfi.ui.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {
    public static final int MB = 1024 * 1024;
    /**
     * Stands for no network: use() then sets a null active network.
     */
    public static final int NONE = -1;

    /** The app's tracker, once SsamfiApplication's start thread has made it. */
    public static UsageTracker appTracker() {
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        // Polls up to 100 driver rounds. The result is still null if the tracker was never made in
        // that time.
        for (int i = 0; i < 100 && app.getUsageTracker() == null; i++) driver.run(100);
        return app.getUsageTracker();
    }

    /** The device's counters since boot (bytes) on the active network (a ConnectivityManager type, or NONE), then one poll as SmartService3's worker does it. */
    public static void use(UsageTracker tracker, int type, int mobileBytes, int totalBytes) throws Exception {
        // Only the receive counters carry bytes and transmit stays 0, so each counter's total
        // equals the figure passed in.
        ShadowTrafficStats.setMobileRxBytes(mobileBytes);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(totalBytes);
        ShadowTrafficStats.setTotalTxBytes(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == NONE ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The day restarts before the reading is taken, so bytes since the last reading land in
        // the new day's row. In the main test, mobile goes from 5 MB to 7 MB across midnight and
        // the new row reads 2/0.
        if (tracker.isDailyResetDue()) tracker.restartDay();
        tracker.updateUsage(false);
    }

    /** Rows of daily_data_usages as "mobile_usage/wifi_usage", oldest first. */
    static String dailyRows(Context context) {
        // Values are divided by MB with integer division, so each figure is whole MiB rounded
        // down. An empty table gives "".
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT mobile_usage, wifi_usage FROM daily_data_usages ORDER BY id", null)) {
            while (c.moveToNext()) rows.append(c.getLong(0) / MB).append('/').append(c.getLong(1) / MB).append(' ');
        } finally {
            db.close();
        }
        return rows.toString().trim();
    }

    /** Offline, then on Wi-Fi for wifiBytes, offline, then on mobile for mobileBytes. */
    public static void useWifiThenMobile(UsageTracker tracker, int wifiBytes, int mobileBytes) throws Exception {
        // Trace with 30 MB Wi-Fi and 5 MB mobile: the total counter rises from 0 to 30 MB on Wi-Fi
        // and holds while offline. It then reaches 35 MB while the mobile counter goes from 0 to 5
        // MB, which the main test expects as the single row "5/30".
        use(tracker, NONE, 0, 0);
        use(tracker, ConnectivityManager.TYPE_WIFI, 0, 0);
        use(tracker, ConnectivityManager.TYPE_WIFI, 0, wifiBytes);
        use(tracker, NONE, 0, wifiBytes);
        use(tracker, ConnectivityManager.TYPE_MOBILE, 0, wifiBytes);
        use(tracker, ConnectivityManager.TYPE_MOBILE, mobileBytes, wifiBytes + mobileBytes);
    }

    @Test
    public void countsEachNetworkIntoTheDayAndMonthAndRollsOnTheResetDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsageTracker tracker = appTracker();
        useWifiThenMobile(tracker, 30 * MB, 5 * MB);

        assertEquals("5/30", dailyRows(context));
        // The reset count serves as the id of the current month's MonthlyUsage row.
        int month = AppConfig2.getDataUsageResetCount(context);
        MonthlyUsage usage = new MonthlyDataUsageDao(context).findById(month);
        assertEquals(5 * MB, usage.getMobileBytes());
        assertEquals(30 * MB, usage.getWifiBytes());

        // midnight: a new day in the same billing month
        UsageTracker.setNextDailyResetAt(context, System.currentTimeMillis() - 1);
        // Mobile rises from 5 to 7 MB after the daily reset. The new day's row gets 2 MB, and the
        // unchanged month totals 7 MB.
        use(tracker, ConnectivityManager.TYPE_MOBILE, 7 * MB, 37 * MB);
        assertEquals("5/30 2/0", dailyRows(context));
        assertEquals(month, AppConfig2.getDataUsageResetCount(context));
        assertEquals(7 * MB, new MonthlyDataUsageDao(context).findById(month).getMobileBytes());
        // After the day restarts, the next scheduled alarm must fire at the stored next daily
        // reset time and target ResetAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(UsageTracker.getNextDailyResetAt(context), alarm.getTriggerAtMs());
        assertEquals(ResetAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the reset day: the next day also starts a new billing month
        UsageTracker.setNextDailyResetAt(context, System.currentTimeMillis() - 1);
        UsageTracker.setNextResetAt(context, System.currentTimeMillis() - 1);
        // Mobile rises from 7 to 8 MB. The 1 MB goes to the third day and to the month with id
        // month + 1, while the closed month stays at 7 MB.
        use(tracker, ConnectivityManager.TYPE_MOBILE, 8 * MB, 38 * MB);
        assertEquals("5/30 2/0 1/0", dailyRows(context));
        assertEquals(month + 1, AppConfig2.getDataUsageResetCount(context));
        assertEquals(7 * MB, new MonthlyDataUsageDao(context).findById(month).getMobileBytes());
        assertEquals(1 * MB, new MonthlyDataUsageDao(context).findById(month + 1).getMobileBytes());
        // The monthly reset time must have moved into the future.
        assertTrue(UsageTracker.getNextResetAt(context) > System.currentTimeMillis());
    }

    /** Wi-Fi straight to mobile, with no offline reading between: each network keeps its own bytes. */
    @Test
    public void aDirectSwitchFromWifiToMobileCountsEachNetworkApart() throws Exception {
        UsageTracker tracker = appTracker();
        use(tracker, NONE, 0, 0);
        use(tracker, ConnectivityManager.TYPE_WIFI, 0, 0);
        use(tracker, ConnectivityManager.TYPE_WIFI, 0, 30 * MB);
        // The mobile reading comes straight after Wi-Fi with the total still at 30 MB, so no bytes
        // move between networks at the switch.
        use(tracker, ConnectivityManager.TYPE_MOBILE, 0, 30 * MB);
        use(tracker, ConnectivityManager.TYPE_MOBILE, 5 * MB, 35 * MB);
        assertEquals("5/30", dailyRows(RuntimeEnvironment.getApplication()));
    }

    /** The midnight alarm, as AlarmManager fires it: a new day at 0, and the open reward screen reloads. */
    @Test
    public void midnightAlarmStartsANewDayAndRefreshesTheRewardScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReplacementServer.start();
        AppDriver driver = new AppDriver().launch(null, null).run(1500);
        ((BaseActivity) driver.front()).openRewardWifi();
        driver.run(3000);
        use(appTracker(), ConnectivityManager.TYPE_MOBILE, 30 * MB, 30 * MB);

        UsageTracker.setNextDailyResetAt(context, System.currentTimeMillis() - 1);
        // Sends the pending intent of the next scheduled alarm directly. The daily reset time was
        // first put in the past so that the receiver finds the reset due.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        driver.run(1000);
        // The 30 MB day is kept and a new row starts at 0/0.
        assertEquals("30/0 0/0", dailyRows(context));
        // The reward screen must log a message ending with this key once the reset is done.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.endsWith("v2_reward_wifi_usage_action_data_reset_completed")));
    }
}
