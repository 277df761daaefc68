/*
 * Checks DataActivity's three pager tabs against usage recorded through UsageTracker, then edits
 * the mobile plan. page switches the ViewPager, waits with settle and collects the visible texts;
 * pick sets the number picker dialog in front and confirms it. The test records usage, moves that
 * day's database rows and the next daily reset into the past, and records more usage for today. It
 * then reads each tab and screenshots it, which the native graphics mode allows.
 */
package com.zennera.ssamfi.ui.activity;

import static com.zennera.ssamfi.user.UsageTrackerTest.MB;
import static com.zennera.ssamfi.user.UsageTrackerTest.NONE;
import static com.zennera.ssamfi.user.UsageTrackerTest.use;
import static com.zennera.ssamfi.user.UsageTrackerTest.useWifiThenMobile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.database.DatabaseHelper;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.user.UsageTrackerTest;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataActivityTest {
    /** Lets the pages' background loads finish and land on the main thread. */
    public static void settle() throws InterruptedException {
        // Ten rounds each advance the main looper by 200 ms and sleep 30 ms of real time, so
        // background work can post back and its tasks then run: about 2 seconds of looper time and
        // 300 ms of wall time in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    static List<String> texts(View v, List<String> out) {
        // A view that is not visible is skipped along with its whole subtree, so only visible
        // texts are collected, in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Texts are gathered from the whole pager, so pages the ViewPager keeps beside the current one
     * can be included as well.
     */
    public static List<String> page(Activity activity, int tab) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.data_pager)).setCurrentItem(tab);
        settle();
        return texts(activity.findViewById(R.id.data_pager), new ArrayList<String>());
    }

    /** Picks a value in the number picker in front and confirms it. */
    static void pick(int value) throws InterruptedException {
        // The latest dialog is taken to be the picker the previous click opened, and settle
        // afterwards lets the confirmation's effects run.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.ctrl_numberpicker)).setValue(value);
        picker.findViewById(R.id.dialog_positive_btn).performClick();
        settle();
    }

    @Test
    public void showsTwoDaysOfWifiAndMobileUsageAndTheChangedPlan() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        UsageTracker tracker = UsageTrackerTest.appTracker();
        // yesterday: 30 MB on Wi-Fi, then 5 MB on mobile
        useWifiThenMobile(tracker, 30 * MB, 5 * MB);
        // the device clock can't move here: the day's row is dated back and midnight has passed
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Yesterday is now minus 86,400,000 ms, one day, formatted as timestamp text; every row of
        // daily_data_usages is redated to it, so all usage so far counts as yesterday's.
        String yesterday = CommonUtils.formatDate(System.currentTimeMillis() - 86400000L, "yyyy-MM-dd HH:mm:ss.SSS");
        db.execSQL("UPDATE daily_data_usages SET created_at = ?, updated_at = ?", new Object[] { yesterday, yesterday });
        db.close();
        // A next daily reset one millisecond in the past makes the following use calls see that
        // midnight has passed.
        UsageTracker.setNextDailyResetAt(context, System.currentTimeMillis() - 1);
        // today: 3 MB more on mobile, then 20 MB on Wi-Fi
        use(tracker, ConnectivityManager.TYPE_MOBILE, 8 * MB, 38 * MB);
        use(tracker, NONE, 8 * MB, 38 * MB);
        use(tracker, ConnectivityManager.TYPE_WIFI, 8 * MB, 38 * MB);
        use(tracker, ConnectivityManager.TYPE_WIFI, 8 * MB, 58 * MB);

        // opened as BaseActivity.openDataActivity does; each tab is drawn to target/host/data-tab-N.png
        context.startActivity(new Intent(context, DataActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppDriver driver = new AppDriver().run(500);
        Activity activity = driver.front();
        List<String> info = page(activity, 0);
        driver.screenshot(new File("target/host/data-tab-0.png"));
        // the Wi-Fi value card: this billing month's 50 MB of Wi-Fi
        assertTrue(info.toString(), info.contains(context.getString(R.string.data_info_value, "1,024")));
        List<String> timeline = page(activity, 1);
        driver.screenshot(new File("target/host/data-tab-1.png"));
        // today's sessions of at least 1 MiB and their totals
        assertTrue(timeline.toString(), timeline.contains("20MB") && timeline.contains("3MB"));
        List<String> usage = page(activity, 2);
        driver.screenshot(new File("target/host/data-tab-2.png"));
        // The first seven characters, yyyy-MM, of yesterday and of today are compared. In the same
        // month the usage tab sums both days (30 + 20 = 50 MB of Wi-Fi, 5 + 3 = 8 MB of mobile);
        // otherwise it shows only today's 20 MB and 3 MB.
        boolean sameMonth = yesterday.substring(0, 7).equals(CommonUtils.formatDate(System.currentTimeMillis(), "yyyy-MM"));
        assertTrue(usage.toString(), usage.contains(sameMonth ? "50MB" : "20MB") && usage.contains(sameMonth ? "8MB" : "3MB"));

        // the mobile plan card: 3 GB from the 15th
        page(activity, 0);
        // Tapping the mobile usage card opens the plan dialog: the value field gets 3, the unit
        // picker gets index 2 and the reset-day picker gets 15, each picker opened by its own
        // click and confirmed through pick.
        activity.findViewById(R.id.data_info_mobile_usage).performClick();
        settle();
        Dialog config = ShadowDialog.getLatestDialog();
        ((EditText) config.findViewById(R.id.dialog_monthly_data_usage_alert_content_plan_value)).setText("3");
        config.findViewById(R.id.dialog_monthly_data_usage_alert_content_plan_unit).performClick();
        settle();
        pick(2);
        config.findViewById(R.id.dialog_monthly_data_usage_alert_content_reset_value).performClick();
        settle();
        pick(15);
        config.findViewById(R.id.dialog_positive_btn).performClick();
        settle();

        // A value of 3 with unit index 2 is stored as 3 × 1024 MB, and the card then shows the
        // same figure as 3,072MB with a grouping comma.
        assertEquals(3L * 1024 * MB, UserPrefs.getInstance(context).getMobileDataPlan());
        assertEquals(15, UserPrefs.getInstance(context).getDataUsageResetDay());
        driver.screenshot(new File("target/host/data-tab-0-plan.png"));
        // The texts are read without switching tabs, because the dialog was opened from tab 0,
        // which is still current.
        List<String> card = texts(activity.findViewById(R.id.data_pager), new ArrayList<String>());
        assertTrue(card.toString(), card.contains(context.getString(R.string.mobile_usage_plan, "3,072MB")));
    }
}
