/*
 * Smoke tests for the debug screens. TestNetActivity and TestWifiActivity must show the
 * please-wait text first, and TestPopupAdActivity must stay open while each of its ad slot buttons
 * is clicked. PoiDemoActivity must ask for fine location when it lacks it, show the POI session
 * state once the permission is granted, and keep log lines in poi_log.txt only while it is
 * resumed. firstText reads the first child of the content view's first child as a TextView, so it
 * relies on both layouts starting with a text view.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.helper.Logger;
import com.zennera.ssamfi.poi.PoiSession;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    private static String firstText(Activity a) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void netAndWifiTestScreensShowTheirLayouts() {
        Activity net = Robolectric.buildActivity(TestNetActivity.class).setup().get();
        assertEquals(net.getString(R.string.please_wait), firstText(net));
        Activity wifi = Robolectric.buildActivity(TestWifiActivity.class).setup().get();
        assertEquals(wifi.getString(R.string.please_wait), firstText(wifi));
    }

    @Test
    public void popupAdTestButtonsFireEachSlot() {
        AppDriver driver = new AppDriver().run(1000);
        TestPopupAdActivity activity = Robolectric.buildActivity(TestPopupAdActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.test_ad_container);
        // The container starts with exactly one child; the loop after it only checks that no click
        // closes the screen.
        assertEquals(1, container.getChildCount());
        // Thirteen buttons are clicked in order, each followed by a 100 ms run, so a slot whose
        // click throws or finishes the activity fails the test.
        for (int id : new int[] {R.id.test_show_onnuri_rect, R.id.test_show_onnuri_native, R.id.test_show_onnuri_inter,
                R.id.test_show_tnk_native, R.id.test_show_tnk_inter, R.id.test_show_igaw_rectangle, R.id.test_show_igaw_native,
                R.id.test_show_igaw_inter, R.id.test_show_adpie_rectangle, R.id.test_show_admixer_rectangle,
                R.id.test_show_admixer_inter, R.id.test_show_mezzo_inter, R.id.test_show_mezzo_rich_inter}) {
            activity.findViewById(id).performClick();
            driver.run(100);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void poiDemoShowsTheSessionStateAndLogsToAFileWhileShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver().run(1000);
        // without location the screen asks for the permission that its check needs
        ActivityController<PoiDemoActivity> asking = Robolectric.buildActivity(PoiDemoActivity.class).setup();
        // getLastRequestedPermission holds what the first instance asked for, and fine location
        // must be among those permissions.
        assertTrue(Arrays.asList(shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The asking instance is paused, permissions are granted to the application, and a second
        // instance is built that starts with them.
        asking.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<PoiDemoActivity> c = Robolectric.buildActivity(PoiDemoActivity.class).setup();
        String state = ((TextView) c.get().findViewById(R.id.wf_demo_session_state)).getText().toString();
        // The label is compared with PoiSession's own answer rather than a fixed value, so the
        // check holds whether or not a session is already running.
        assertEquals(PoiSession.isSessionStarted(context) ? "STARTED" : "STOPPED", state);

        // The log sits in the app's external files directory: "demo: shown", written while the
        // screen is resumed, must be in it, and "demo: hidden", written after pause, must not be.
        File log = new File(context.getExternalFilesDir(null), "poi_log.txt");
        Logger.log("demo", "shown");
        c.pause();
        Logger.log("demo", "hidden");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("demo: shown"));
        assertFalse(text.contains("demo: hidden"));
    }
}
