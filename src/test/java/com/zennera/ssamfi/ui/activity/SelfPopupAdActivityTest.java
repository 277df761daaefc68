package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.popupad.PopupAdLog;
import com.zennera.wifi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class SelfPopupAdActivityTest {
    @Test
    public void showsTheConfiguredImageAndATapEndsWithResult100AndItsLog() throws Exception {
        AppDriver driver = new AppDriver().run(1000);
        ((SsamfiApplication) RuntimeEnvironment.getApplication()).getTypeEightHandler()
                .loadSelfPopupAd(new JSONObject("{\"image_url\": \"https://api.reward-wifi.example/images/self_popup.png\"}"));
        PopupAdLog log = new PopupAdLog();
        log.cycleIndex = 3;
        SelfPopupAdActivity activity = Robolectric.buildActivity(SelfPopupAdActivity.class,
                new Intent().putExtra("EXTRA_POPUPAD_LOG", log)).setup().get();
        for (int i = 0; i < 50 && activity.findViewById(R.id.self_popup_ad_close_button).getVisibility() != View.VISIBLE; i++) driver.run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.self_popup_ad_close_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.self_popup_ad_loading).getVisibility());

        activity.findViewById(R.id.self_popup_ad_container).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.startsWith("event: popup_ad_result") && item.msg.contains("ad_slot=100")
                    && item.msg.contains("cycle_index=3") && item.msg.contains("rewarded=true");
        }
        assertTrue(logged);
    }
}
