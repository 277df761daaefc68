package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.altelin.exelbid.ExelBidAdView;
import com.zennera.ssamfi.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RewardWifiUsageActivityTest {

    /** Robolectric keeps UserPrefs' instance, with the last test's guest, where the app is a new process with a new user each time. */
    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    @After
    public void loadsSucceedAgain() {
        ExelBidAdView.failLoads = false;
    }

    /** The configured rates give ExelBid (17) all of the draw: its popup shows, and its close logs the result. */
    @Test
    public void popupPicksTheNetworkByRateAndLogsItsClose() {
        AppDriver driver = getPoints();
        assertEquals(17, lastPopupAd());
        // the server's live version is current (not legacy): the screen offers its extra-point entry
        assertEquals(View.VISIBLE, driver.front().findViewById(com.zennera.wifi.R.id.reward_wifi_usage_extra_point_container).getVisibility());
        driver.window().findViewById(com.zennera.wifi.R.id.popup_ad_close_button).performClick();
        driver.run(500);
        assertTrue(events().contains("network_id=17") && events().contains("ad_slot=17") && events().contains("success=true"));
    }

    /** When ExelBid's load fails, the first ready network of the configured order (AdPie, 13) shows instead. */
    @Test
    public void failedLoadFallsBackToTheOrder() {
        ExelBidAdView.failLoads = true;
        getPoints();
        assertEquals(13, lastPopupAd());
    }

    /** The reward screen (its first opening signs the guest in and syncs the configs), then its get button. */
    private static AppDriver getPoints() {
        ReplacementServer.start();
        AppDriver driver = new AppDriver().launch(null, null).run(1500);
        ((BaseActivity) driver.front()).openRewardWifi();
        driver.run(3000).front().finish();
        driver.run(500);
        ((BaseActivity) driver.front()).openRewardWifi();
        driver.run(3000);
        driver.click("reward_wifi_usage_get_button").run(1000);
        return driver;
    }

    private static int lastPopupAd() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getInt("LastPopupAd", -1);
    }

    private static String events() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("event: popup_ad_result")) out.append(item.msg);
        }
        return out.toString();
    }
}
