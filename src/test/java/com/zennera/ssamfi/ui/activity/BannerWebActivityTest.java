/*
 * Drives BannerWebActivity against ReplacementServer, which is started before registered() walks a
 * fresh install through its first run to the main screen. The test then opens the activity on a
 * game URL and checks that its WebView loaded that URL. It also exercises the JavaScript bridge
 * registered under "freefi": an account request has to come back through the account chooser's
 * result before the page receives the e-mail, and goMainPoint has to finish the activity with
 * result code 200.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BannerWebActivityTest {
    private static final String GAME_URL = "https://api.reward-wifi.example/games/1";

    /** A device the server has registered: the app's first run, to the main screen. */
    static AppDriver registered() {
        // The launch, two clicks and a Back press are each followed by a run call that gives the
        // app time to react; android:button2 is the platform dialog's negative button, so the
        // second click dismisses a dialog with its negative choice.
        return new AppDriver().launch(null, null).run(2000).click("guide_start_button").run(300)
                .click("android:button2").run(3000).back().run(2000);
    }

    @Test
    public void opensTheGamePageAndAnswersItsBridgeAndTheAccountChooser() throws Exception {
        ReplacementServer.start();
        AppDriver driver = registered();
        // The reward id is read before the activity opens, so the later check proves that starting
        // the page leaves it unchanged.
        String rewardId = UserPrefs.getRewardId(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra(WebViewActivity.EXTRA_CONTENT_URL, GAME_URL);
        ActivityController<BannerWebActivity> c = Robolectric.buildActivity(BannerWebActivity.class, intent).setup();
        driver.run(2000);
        BannerWebActivity activity = c.get();
        WebView web = activity.findViewById(R.id.ctrl_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(GAME_URL, shadow.getLastLoadedUrl());
        // the device's WebView starts the page it loads
        shadow.getWebViewClient().onPageStarted(web, GAME_URL, null);
        assertEquals(rewardId, UserPrefs.getRewardId(activity));

        // The bridge object is fetched from the shadow by the name the page would use, so its
        // methods can be called directly, as the page's script would call them.
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadow.getJavascriptInterface("freefi");
        bridge.getAccountEmail();
        // getAccountEmail starts the account chooser for a result; only components are compared,
        // against AccountManager's own chooser intent limited to com.google accounts.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null).getComponent(), chooser.getComponent());
        // Returning a chosen account makes the activity pass its name to the page by evaluating
        // returnAccountEmail with it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertEquals("returnAccountEmail('user@example.com');", shadow.getLastEvaluatedJavascript());

        // goMainPoint ends the screen and reports 200 as the result code to the caller.
        bridge.goMainPoint();
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
    }
}
