/*
 * Follows a reward-ad push into ContentAdActivity. After registered() brings the app to its main
 * screen, PushReceiver2 gets a REWARD_AD_CONFIRMED intent carrying a push id, ad id, index and
 * page URL, and the activity that comes to the front must have loaded that URL. Calling finish on
 * its freefi bridge must close the activity and start LauncherActivity2 with the SHOW_REWARD_MAIN
 * action, passing the same push id on.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.LauncherActivity2;
import com.zennera.ssamfi.receiver.PushReceiver2;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ContentAdActivityTest {
    private static final String PAGE_URL = "https://api.reward-wifi.example/games/1";

    @Test
    public void pushTapOpensTheAdPageAndItsFinishGoesToTheLauncher() {
        ReplacementServer.start();
        AppDriver driver = BannerWebActivityTest.registered();
        // The receiver is called directly with the intent, and the run that follows lets the
        // activity it starts come to the front.
        new PushReceiver2().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.zennera.ssamfi.push.action.REWARD_AD_CONFIRMED")
                .putExtra("EXTRA_PUSH_ID", "P1").putExtra("EXTRA_CONTENT_AD_ID", "AD1")
                .putExtra("EXTRA_CONTENT_AD_IDX", 2).putExtra("EXTRA_CONTENT_AD_PAGE_URL", PAGE_URL));
        driver.run(500);
        ContentAdActivity activity = (ContentAdActivity) driver.front();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.content_ad_webview));
        assertEquals(PAGE_URL, web.getLastLoadedUrl());
        // the device's WebView starts the page it loads
        web.getWebViewClient().onPageStarted((WebView) activity.findViewById(R.id.content_ad_webview), PAGE_URL, null);

        ((ContentAdActivity.WebBridge) web.getJavascriptInterface("freefi")).finish();
        assertTrue(activity.isFinishing());
        // The push id P1 must carry through from the push intent, via the ad screen, into the
        // launcher intent.
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity2.class.getName(), launcher.getComponent().getClassName());
        assertEquals("com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN", launcher.getAction());
        assertEquals("P1", launcher.getStringExtra("EXTRA_PUSH_ID"));
    }
}
