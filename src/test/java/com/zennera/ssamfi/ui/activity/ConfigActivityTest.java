package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    private static SwitchCompat switchOf(ConfigActivity activity, int titleRes) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.config_child_item_title);
            if (t != null && title.contentEquals(t.getText())) return row.findViewById(R.id.config_child_item_switch);
        }
        throw new IllegalStateException("no row " + title);
    }

    @Test
    public void ongoingNotificationToggleReachesTheServiceAndSurvivesReopening() {
        ReplacementServer.start();
        new AppDriver().run(1000);
        ActivityController<ConfigActivity> first = Robolectric.buildActivity(ConfigActivity.class).setup();
        first.get().findViewById(R.id.recycler_view).layout(0, 0, 480, 2000);
        SwitchCompat ogn = switchOf(first.get(), R.string.config_ogn_title);
        boolean was = ogn.isChecked();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ogn.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(was ? "com.zennera.ssamfi.config.action.OGN_OFF" : "com.zennera.ssamfi.config.action.OGN_ON", service.getAction());
        first.pause().stop().destroy();

        ActivityController<ConfigActivity> second = Robolectric.buildActivity(ConfigActivity.class).setup();
        assertEquals(!was, switchOf(second.get(), R.string.config_ogn_title).isChecked());
        assertEquals(!was, AppConfig2.getOngoingNotificationState(second.get()));
    }
}
