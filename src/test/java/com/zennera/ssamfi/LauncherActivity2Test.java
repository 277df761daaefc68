/*
 * Drives the launcher through AppDriver against the replacement server and checks which activity
 * ends up in front, what the dialogs show and what the prefs hold. The paths covered are a first
 * run through the guide to the reward-wifi screen and then main, an update prompt, a network
 * error, a cancelled guide, an event reward message, and a server notice followed by a referrer
 * invite. Tests that edit the server's shared JSON data, or stop the server, put it back in
 * finally so the next test sees the default config.
 */
package com.zennera.ssamfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennera.ssamfi.ui.activity.FriendRecommendActivity;
import com.zennera.ssamfi.ui.activity.GuideActivity3;
import com.zennera.ssamfi.ui.activity.MainActivity4;
import com.zennera.ssamfi.ui.activity.RewardWifiUsageActivity;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.RewardPrefs;
import com.zennera.ssamfi.user.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppBackend;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivity2Test {
    /**
     * Robolectric's application, used to read the prefs the launch writes and to resolve string
     * resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, because the server must be up before a launch makes its config call.
     * The Play Store host is installed here with the default arguments; the notice test calls
     * install again with an invite referrer after this.
     */
    @Before
    public void setUp() {
        ReplacementServer.start();
        host.PlayStoreHost.install("", 0, 0);
    }

    /** First run: the guide, then the config call as a new user (type 2), the reward-wifi screen, and main after it. */
    @Test
    public void firstRunGoesThroughGuideAndServerToMain() {
        // launch(null, null) starts the launcher with no action and no extras, and run(2000) lets
        // 2 s pass so the guide is in front.
        AppDriver driver = new AppDriver().launch(null, null).run(2000);
        assertEquals(GuideActivity3.class, driver.front().getClass());

        // The 300 ms pause lets the dialog that follows the guide button appear before its
        // negative button (android:button2) is clicked. The 3 s run covers the config call and the
        // move to the next screen.
        driver.click("guide_start_button").run(300).click("android:button2").run(3000);
        assertEquals(RewardWifiUsageActivity.class, driver.front().getClass());
        // start() is used here to reach the server's backend. The account is looked up by the
        // reward id the app stored, and its guest id and invite code must match what the app
        // saved.
        AppBackend server = ReplacementServer.start().app;
        assertEquals(server.account(UserPrefs.getRewardId(app)).guestId, UserPrefs.getInstance(app).getGuestId());
        assertEquals(server.account(UserPrefs.getRewardId(app)).inviteCode, UserPrefs.getInviteCode(app));
        assertEquals(server.data.getAsJsonObject("reward").get("data_reward_unit").getAsInt(), RewardPrefs.getDataRewardUnit(app));

        // Back on the reward-wifi screen must lead to main rather than out of the app.
        driver.back().run(2000);
        assertEquals(MainActivity4.class, driver.front().getClass());
    }

    /** A server version above the app's shows the update dialog; nothing is stored and "no" finishes. */
    @Test
    public void newerServerVersionAsksForTheUpdate() {
        JsonObject config = ReplacementServer.start().app.data.getAsJsonObject("app");
        JsonElement version = config.get("version");
        // 999999 is taken to be above the app's version. The original element is kept in version
        // so that finally can restore it.
        config.addProperty("version", 999999);
        try {
            AppDriver driver = new AppDriver().launch(null, null).run(2000);
            driver.click("guide_start_button").run(300).click("android:button2").run(3000);
            assertEquals(LauncherActivity2.class, driver.front().getClass());
            // The update dialog's message is the first text on screen, and no reward id may be
            // stored while the update is pending.
            assertEquals(app.getString(com.zennera.wifi.R.string.app_update), driver.texts().get(0));
            assertFalse(UserPrefs.hasRewardId(app));

            driver.click("android:button2").run(500);
            // A null front activity means nothing is left in front: the launcher finished.
            assertNull(driver.front());
        } finally {
            config.add("version", version);
        }
    }

    /** With the server down, the network error shows and its button finishes. */
    @Test
    public void failedConfigCallShowsTheNetworkError() {
        // With the server stopped, the config call fails. finally restarts the server so that
        // later tests have one.
        ReplacementServer.stop();
        try {
            AppDriver driver = new AppDriver().launch(null, null).run(2000);
            driver.click("guide_start_button").run(300).click("android:button2").run(3000);
            assertEquals(LauncherActivity2.class, driver.front().getClass());
            assertEquals(app.getString(com.zennera.wifi.R.string.http_server_error_retry2), driver.texts().get(0));

            // In the error dialog, the positive button (android:button1) is the one that finishes.
            driver.click("android:button1").run(500);
            assertNull(driver.front());
        } finally {
            ReplacementServer.start();
        }
    }

    /** Result dispatch: the guide left with back comes to onGuideResult as cancelled, which finishes. */
    @Test
    public void cancelledGuideFinishesTheLauncher() {
        AppDriver driver = new AppDriver().launch(null, null).run(2000);
        // Back while the guide is in front cancels it. The launcher must then finish without
        // storing a reward id.
        driver.back().run(500);
        assertNull(driver.front());
        assertFalse(UserPrefs.hasRewardId(app));
    }

    /** Pending data: on a later run the server's event reward message goes with the launch to main, which shows it. */
    @Test
    public void eventRewardMessageReachesMain() {
        // Marking the guide as seen and granting fine location makes this a later run, so the
        // launch goes to the config call without showing the guide.
        AppConfig2.setIsUserCheckedGuide(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An entry with event_status 1 and a message is what the launch must forward to main.
        // finally removes event_reward from the shared config.
        JsonArray events = JsonParser.parseString("[{\"event_status\": 1, \"reward_message\": \"100 points for the event\"}]").getAsJsonArray();
        ReplacementServer.start().app.data.getAsJsonObject("app").add("event_reward", events);
        try {
            AppDriver driver = new AppDriver().launch(null, null).run(4000);
            assertEquals(MainActivity4.class, driver.front().getClass());
            assertTrue(driver.texts().contains("100 points for the event"));
        } finally {
            ReplacementServer.start().app.data.getAsJsonObject("app").remove("event_reward");
        }
    }

    /** A server notice holds the flow until its button; then the install referrer's invite opens the friend screen with its sender. */
    @Test
    public void noticeThenReferrerInviteOpensFriendRecommend() {
        AppConfig2.setIsUserCheckedGuide(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Re-installs the store host with an invite referrer naming sender G7 and code ABC123.
        // Both values must reach FriendRecommendActivity as intent extras.
        host.PlayStoreHost.install("{\"template_id\": \"invite\", \"sender_id\": \"G7\", \"sender_invite_code\": \"ABC123\"}", 1, 2);
        // The notice must hold the launch on the launcher until its positive button is clicked.
        // finally removes it from the shared config.
        JsonObject notice = JsonParser.parseString("{\"type\": 0, \"style\": 1, \"positive\": 0, \"negative\": 1, \"value\": \"\", \"message\": \"Maintenance tonight\"}").getAsJsonObject();
        ReplacementServer.start().app.data.getAsJsonObject("app").add("notice", notice);
        try {
            AppDriver driver = new AppDriver().launch(null, null).run(3000);
            assertEquals(LauncherActivity2.class, driver.front().getClass());
            assertTrue(driver.texts().contains("Maintenance tonight"));

            // After the notice's button the flow goes on, and the referrer's invite routes to the
            // friend screen.
            driver.click("android:button1").run(3000);
            assertEquals(FriendRecommendActivity.class, driver.front().getClass());
            assertEquals("G7", driver.front().getIntent().getStringExtra(FriendRecommendActivity.SENDER_ID_KEY));
            assertEquals("ABC123", driver.front().getIntent().getStringExtra(FriendRecommendActivity.SENDER_INVITE_CODE_KEY));
        } finally {
            ReplacementServer.start().app.data.getAsJsonObject("app").remove("notice");
        }
    }
}
