/*
 * Checks ConfigActivity's settings list. rowOf lays out the RecyclerView at a fixed size and finds
 * a row by its title text, switchOf takes that row's switch, and both tests click rows and
 * switches and then read the stored values back through AppConfig2. The first test covers the
 * ongoing-notification and data-usage switches, the usage range radio, the Wi-Fi push switch and
 * the notification channel row. The second checks that toggling the ongoing notification starts a
 * service with an ON or OFF action, and that a freshly built activity shows the stored state.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * The list is measured and laid out explicitly at 480 by 4000 pixels so the RecyclerView binds
     * its rows; only bound children are searched, so a row beyond that height would not be found
     * and the method throws.
     */
    private static View rowOf(ConfigActivity activity, int titleRes) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.config_child_item_title);
            // Rows without a title view are skipped, and contentEquals compares the title with the
            // view's CharSequence, which may be styled text.
            if (t != null && title.contentEquals(t.getText())) return row;
        }
        throw new IllegalStateException("no row " + title);
    }

    private static SwitchCompat switchOf(ConfigActivity activity, int titleRes) {
        return rowOf(activity, titleRes).findViewById(R.id.config_child_item_switch);
    }

    @Test
    public void dataPlanConnectionPushAndChannelRowsStoreAndActOnTheirSettings() {
        ReplacementServer.start();
        new AppDriver().run(1000);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Whatever the stored defaults, the ongoing notification and usage notice switches are
        // brought to checked before the radio is clicked, so the checks do not depend on the
        // starting state.
        if (!switchOf(activity, R.string.config_ogn_title).isChecked()) switchOf(activity, R.string.config_ogn_title).performClick();
        SwitchCompat usage = switchOf(activity, R.string.config_usage_notice_title);
        if (!usage.isChecked()) usage.performClick();
        assertTrue(AppConfig2.getDataUsageNoticeState(activity));
        // The third radio in the usage row must store range index 3 in AppConfig2.
        rowOf(activity, R.string.config_usage_notice_title).findViewById(R.id.config_child_item_radio03).performClick();
        assertEquals(3, AppConfig2.getDataUsageNoticeRangeIndex(activity));

        // The push state is read before and after a single click, so the check holds whether the
        // switch starts on or off.
        boolean push = AppConfig2.getWifiConnectedNoticeState(activity);
        switchOf(activity, R.string.config_push_wifi_title).performClick();
        assertEquals(!push, AppConfig2.getWifiConnectedNoticeState(activity));

        // Tapping the lock-screen row must open the system settings page for the notification
        // channel with id noti.channel.widget.
        rowOf(activity, R.string.config_ogn_lock_screen_visibility_title_for_oreo).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("noti.channel.widget", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void ongoingNotificationToggleReachesTheServiceAndSurvivesReopening() {
        ReplacementServer.start();
        new AppDriver().run(1000);
        ActivityController<ConfigActivity> first = Robolectric.buildActivity(ConfigActivity.class).setup();
        SwitchCompat ogn = switchOf(first.get(), R.string.config_ogn_title);
        boolean was = ogn.isChecked();
        // Services started during setup are cleared, so getNextStartedService returns the one the
        // click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ogn.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The expected action follows the starting state: a switch that was on sends OGN_OFF, and
        // one that was off sends OGN_ON.
        assertEquals(was ? "com.zennera.ssamfi.config.action.OGN_OFF" : "com.zennera.ssamfi.config.action.OGN_ON", service.getAction());
        // The first activity is taken down fully before a second is built, so the second can only
        // get the toggled state from storage, not from the first one's views.
        first.pause().stop().destroy();

        ActivityController<ConfigActivity> second = Robolectric.buildActivity(ConfigActivity.class).setup();
        assertEquals(!was, switchOf(second.get(), R.string.config_ogn_title).isChecked());
        assertEquals(!was, AppConfig2.getOngoingNotificationState(second.get()));
    }
}
