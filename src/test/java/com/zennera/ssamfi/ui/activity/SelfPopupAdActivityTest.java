/*
 * Checks SelfPopupAdActivity in one test. The app starts against ReplacementServer with a fixed
 * guest id, and the test polls until the synced popup config yields a non-empty image URL. It then
 * builds the activity with a PopupAdLog whose cycleIndex is 3, waits for the close button, and
 * checks the loaded bitmap. Finally it taps the container and reads the finishing result code and
 * the logged popup_ad_result event.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.popupad.PopupAdLog;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.ReplacementServer;


@RunWith(RobolectricTestRunner.class)
public class SelfPopupAdActivityTest {
    @Test
    public void showsTheConfiguredImageAndATapEndsWithResult100AndItsLog() throws Exception {
        // the server's popup config, synced at the app's start, names the popup's image
        ReplacementServer.start();
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setGuestId("G-self");
        AppDriver driver = new AppDriver().run(1000);
        // Polls up to 100 steps of 100 ms. If the URL is still empty afterwards, the loop simply
        // ends and the later image and visibility assertions fail.
        for (int i = 0; i < 100 && app.getTypeEightHandler().getSelfPopupAd().getImageUrl().isEmpty(); i++) driver.run(100);
        PopupAdLog log = new PopupAdLog();
        log.cycleIndex = 3;
        SelfPopupAdActivity activity = Robolectric.buildActivity(SelfPopupAdActivity.class,
                new Intent().putExtra("EXTRA_POPUPAD_LOG", log)).setup().get();
        // The close button's visibility is polled for up to 5 s as the sign that loading has
        // ended, and the GONE check on the loading view then confirms it.
        for (int i = 0; i < 50 && activity.findViewById(R.id.self_popup_ad_close_button).getVisibility() != View.VISIBLE; i++) driver.run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.self_popup_ad_close_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.self_popup_ad_loading).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.self_popup_ad_image)).getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.self_popup_ad_container).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log line is scanned, and any single line matching all four parts sets the
            // flag. Other popup events in the log neither set nor clear it.
            logged |= item.msg.startsWith("event: popup_ad_result") && item.msg.contains("ad_slot=100")
                    && item.msg.contains("cycle_index=3") && item.msg.contains("rewarded=true");
        }
        assertTrue(logged);
    }
}
