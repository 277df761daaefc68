/*
 * Exercises the reward screens end to end through AppDriver against ReplacementServer. rewardWifi
 * starts the server and the app, opens the wifi-usage reward screen and runs the clock, and claim
 * presses its get button, so most tests start from a signed-in guest with or without today's
 * points. Later screens are opened through BaseActivity's open and show methods on the activity
 * that front returns, and results are read back with text and AppDriver.texts. The fixed run
 * durations give the asynchronous server calls time to finish before any view is read.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.wifi.R;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import stubs.server.ReplacementServer;

/** Jobs J6-J10: the reward screens as BaseActivity opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /** The app started, then its wifi-usage reward screen, which signs the guest in and loads today's gauge. */
    private AppDriver rewardWifi() {
        ReplacementServer.start();
        // launch runs before openRewardWifi because the cast in front needs a BaseActivity already
        // in front.
        AppDriver d = new AppDriver().launch(null, null).run(1500);
        front(d).openRewardWifi();
        return d.run(3000);
    }

    private static BaseActivity front(AppDriver d) {
        return (BaseActivity) d.front();
    }

    /**
     * The casts are unchecked, so an id that is absent from d.window() or is not a TextView throws
     * instead of yielding empty text.
     */
    private static String text(AppDriver d, int id) {
        return ((TextView) d.window().findViewById(id)).getText().toString();
    }

    /** Claims today's wifi-usage points on the reward screen in front. */
    private static AppDriver claim(AppDriver d) {
        d.front().findViewById(R.id.reward_wifi_usage_get_button).performClick();
        return d.run(2000);
    }

    @Test
    public void wifiUsagePointsShowInPointHistory() {
        AppDriver d = claim(rewardWifi());

        front(d).openPointHistory();
        d.run(2000);
        assertEquals(PointHistoryActivity.class, d.front().getClass());
        // The claim credits 100 points, so the total label ends with that number and the history
        // lists a +100 P entry.
        assertTrue(text(d, R.id.point_history_total_point).endsWith(" 100"));
        assertTrue(d.texts().contains("+100 P"));
        // the offerwall line shows while the server's config turns the offerwall gift on
        assertTrue(d.texts().contains("Offerwall points 0"));
        // a date of type 1 is shown as sent: in the item's date form
        assertTrue(d.texts().contains(new SimpleDateFormat(d.front().getString(R.string.point_history_item_date_view_format)).format(new Date())));
    }

    @Test
    public void pointManualShowsEachType() {
        // Each type gets its own activity instance. Type 1 expects the freefi title and type 2 the
        // offerwall title.
        for (int type = 1; type <= 2; type++) {
            PointManualActivity a = Robolectric.buildActivity(PointManualActivity.class,
                    new Intent().putExtra("EXTRA_MANUAL_TYPE", type)).setup().get();
            assertEquals(a.getString(type == 1 ? R.string.point_manual_freefi_toolbar_title : R.string.point_manual_offerwall_toolbar_title),
                    a.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void boughtGiftIsInTheGiftBoxWithItsPinAndIsDeleted() {
        AppDriver d = claim(rewardWifi());
        front(d).openGiftCheckout(2, "CP3000", 100, "Coffee coupon", "3,000", 50, "", 1);
        d.run(1000);
        d.click("gift_checkout_bottom_button").run(500);
        // The positive button confirms the purchase. The result dialog must show a non-empty
        // message, and its neutral button leads to GiftBoxActivity2.
        d.click("dialog_positive_btn").run(2000);
        assertTrue(text(d, R.id.gift_checkout_dialog_message).length() > 0);
        d.click("dialog_neutral_btn").run(2000);
        assertEquals(GiftBoxActivity2.class, d.front().getClass());
        assertTrue(d.texts().toString().contains("Coffee coupon"));

        ((RecyclerView) d.window().findViewById(R.id.gift_box_recyclerview)).getChildAt(0).performClick();
        d.run(2000);
        assertEquals(GiftDetailActivity2.class, d.front().getClass());
        // Dashes and spaces between digit groups are stripped, so any grouping passes as long as
        // exactly 16 digits remain.
        assertTrue(text(d, R.id.gift_detail_pincode_text).replace("-", "").replace(" ", "").matches("\\d{16}"));
        while (d.front() instanceof GiftDetailActivity2) { // AppDriver may follow one start twice
            d.front().onBackPressed();
            d.run(500);
        }
        d.front().findViewById(R.id.gift_box_item_complete_remove).performClick();
        d.run(500);
        d.click("dialog_positive_btn").run(2000);
        assertFalse(d.texts().toString().contains("Coffee coupon"));

        front(d).openPointHistory();
        d.run(2000);
        // After the purchase and the deletion the total reads 50, which is 50 less than the 100
        // claimed at the start.
        assertTrue(text(d, R.id.point_history_total_point).endsWith(" 50"));
    }

    @Test
    public void purchaseBeyondTheServersPointsIsRefused() {
        // No claim runs before this checkout, so the purchase depends on the server's own balance
        // and must come back with the server's refusal text.
        AppDriver d = rewardWifi();
        front(d).openGiftCheckout(1, "CL1000", 5000, "Culture gift card 1,000", "1,000", 1000, "", 1);
        d.run(1000);
        d.click("gift_checkout_bottom_button").run(500);
        d.click("dialog_positive_btn").run(2000);
        assertTrue(d.texts().toString().contains("not enough points\n(code:402)"));
    }

    /** A second device signs up on the server and hands out its invite code. */
    private static String otherUsersInviteCode() throws Exception {
        // Posts request_type 2 straight to the server instead of going through the app. This
        // creates a second user whose invite code the test can enter.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.reward-wifi.example/app/app-infos/v3/0/0").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"request_type\":2}".getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next return the whole body as one token. That body is parsed as
        // JSON to read result.user_invite_code.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONObject("result").getString("user_invite_code");
        }
    }

    private static AppDriver register(AppDriver d, String code) {
        ((TextView) d.window().findViewById(R.id.friend_recommend_code)).setText(code);
        return d.click("friend_recommend_register_btn").run(500);
    }

    @Test
    public void friendsInviteCodeIsAcceptedThenComplete() throws Exception {
        String code = otherUsersInviteCode();
        AppDriver d = rewardWifi();
        front(d).showFriendRecommend();
        d.run(2000);
        assertTrue(text(d, R.id.friend_recommend_user_code).length() >= 10);

        // The code is entered in lower case to check that it is still accepted. The first button1
        // click confirms the registration dialog.
        register(d, code.toLowerCase()).click("android:button1").run(2000);
        assertEquals(d.front().getString(R.string.friend_recommend_code_complete), text(d, android.R.id.message));
        d.click("android:button1").run(500);

        // Closing and reopening the friend screen reloads its state. The field must now hold the
        // code exactly as the other user received it, and the button must show the completed
        // title.
        d.front().finish();
        d.run(500);
        front(d).showFriendRecommend();
        d.run(2000);
        assertEquals(code, text(d, R.id.friend_recommend_code));
        assertEquals(d.front().getString(R.string.friend_recommend_register_btn_complete_title), text(d, R.id.friend_recommend_register_btn));
    }

    @Test
    public void emptyOrWrongLengthCodeIsWarnedAndUnknownCodeRefused() {
        AppDriver d = rewardWifi();
        front(d).showFriendRecommend();
        d.run(2000);

        // A blank code must get the first warning text, and a six-character code must raise some
        // dialog. Only the ten-character unknown code produces a message carrying the server's
        // 404.
        register(d, "  ");
        assertEquals(d.front().getString(R.string.friend_recommend_code_warning01), text(d, android.R.id.message));
        d.click("android:button1").run(200);

        register(d, "ABC123");
        assertNotNull(d.dialog());
        d.click("android:button1").run(200);

        register(d, "ZZZZZZZZZZ").click("android:button1").run(2000);
        assertTrue(text(d, android.R.id.message).contains("(code:404)"));
    }
}
