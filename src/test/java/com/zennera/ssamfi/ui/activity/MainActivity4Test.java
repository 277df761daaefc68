/*
 * Every test here gets location permission, an enabled GPS provider and Wi-Fi switched on from the
 * @Before method. Each test then changes what it needs before start() builds MainActivity4. The
 * tests read the Wi-Fi tab's list, switch to the points and events tabs by clicking their titles,
 * and open drawer items, checking the next started intent through opened(). click, find, texts and
 * collect walk the view tree for visible TextViews, so views are addressed by the text a user
 * would read.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ReplacementServer;

/** The main screen as BaseActivity.proceedToMain starts it: its three tabs and the drawer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * main stays null until start() runs, so each test calls start() before touching the screen.
     */
    private MainActivity4 main;

    @Before
    public void device() {
        ReplacementServer.start();
        // These conditions are set before any activity exists; a test that needs a warning undoes
        // one of them before calling start().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        driver.run(1500);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity4.class, new Intent(app, MainActivity4.class)).setup().get();
        // The run after setup gives the screen's loads time to finish before the view tree is
        // read.
        driver.run(2500);
    }

    @Test
    public void wifiTabListsScannedApsBySignal() {
        // Two scans are stored before start() so the list is built from them: HomeAP at -40 must
        // be listed above CafeNet at -70, the stronger signal first.
        new ScanResultDao(app).insertScanResults(Arrays.asList(scan("CafeNet", -70), scan("HomeAP", -40)));
        start();
        List<String> texts = texts(main.findViewById(R.id.recycler_view));
        assertTrue(texts.toString(), texts.indexOf("HomeAP") >= 0 && texts.indexOf("HomeAP") < texts.indexOf("CafeNet"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.wifi_connect_item_empty_message)));
    }

    @Test
    public void wifiTabShowsTheFirstWarningThatApplies() {
        // Both location permission and Wi-Fi are turned off, yet only the permission warning may
        // show, so the permission check takes precedence when both apply.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        start();
        List<String> texts = texts(main.findViewById(R.id.recycler_view));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.wifi_list_permission_warning_title)));
        assertTrue(texts.toString(), !texts.contains(app.getString(R.string.wifi_list_wifi_warning_title)));
    }

    @Test
    public void pointsTabShowsTheServersRewardMainAndOpensItsItems() {
        start();
        click(main.getWindow().getDecorView(), app.getString(R.string.point_title));
        driver.run(2500);
        List<String> texts = texts(main.findViewById(R.id.main_pager));
        assertTrue(texts.toString(), texts.contains("Points are added once a day for WiFi use."));
        assertTrue(texts.toString(), texts.contains("Culture gift card 1,000") && texts.contains("Daily quiz"));
        // Each text is paired by index with what it must open: a class name for activities, or
        // Intent.ACTION_SEND for share, which opened() unwraps from a chooser; the first item is
        // the total-point line formatted with 0 points.
        String[] items = {app.getString(R.string.reward_main_point_value, app.getString(R.string.reward_main_total_point_title), 0), "Gift box", "Culture gift card 1,000", "Share", "Offerwall 2"};
        String[] opened = {PointHistoryActivity.class.getName(), GiftBoxActivity2.class.getName(), GiftCheckoutActivity2.class.getName(), Intent.ACTION_SEND,
                EltetecActivity.class.getName()};
        for (int i = 0; i < items.length; i++) {
            click(main.findViewById(R.id.main_pager), items[i]);
            // Idling the main looper for 100 ms runs what the click posted; each
            // getNextStartedActivity call consumes one recorded start, which keeps the pairs in
            // step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(items[i], opened[i], opened(shadowOf(main).getNextStartedActivity()));
        }
    }

    @Test
    public void eventsTabJoinsOnceAndShowsTheServersRefusalOfASecondJoin() {
        start();
        click(main.getWindow().getDecorView(), app.getString(R.string.event_title));
        driver.run(2500);
        // The row text is the join title formatted with the event name the server returns.
        String row = app.getString(R.string.event_item_join_title, "Winter WiFi event");
        assertTrue(texts(main.findViewById(R.id.main_pager)).contains(row));

        // The first join, confirmed in its dialog, must end with the completion message; joining
        // again must get the server's refusal, whose text starts with "already joined".
        click(main.findViewById(R.id.main_pager), row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(2500);
        assertEquals(app.getString(R.string.event_join_complete_message, "Winter WiFi event"), message());

        click(main.findViewById(R.id.main_pager), row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(2500);
        assertTrue(message(), message().startsWith("already joined"));
    }

    @Test
    public void drawerItemsOpenWhatTheyName() {
        start();
        // the points tab registers the user (BaseActivity.initUser): share needs the invite code
        click(main.getWindow().getDecorView(), app.getString(R.string.point_title));
        driver.run(2500);
        // Titles and expected targets pair by index; blog and Facebook both open
        // BannerWebActivity.
        int[] titles = {R.string.config_title, R.string.data_title, R.string.shop_title, R.string.friend_recommend_title, R.string.label_blog, R.string.label_facebook, R.string.label_share};
        String[] opened = {ConfigActivity.class.getName(), DataActivity.class.getName(), ShopActivity.class.getName(), FriendRecommendActivity.class.getName(),
                BannerWebActivity.class.getName(), BannerWebActivity.class.getName(), Intent.ACTION_SEND};
        for (int i = 0; i < titles.length; i++) {
            ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
            driver.run(300);
            click(main.findViewById(R.id.main_navi_view01), app.getString(titles[i]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(app.getString(titles[i]), opened[i], opened(shadowOf(main).getNextStartedActivity()));
        }
    }

    /** The activity class an intent names, or the action of what a chooser shares. */
    private static String opened(Intent started) {
        // A missing start yields null, which fails the comparison with a message naming the
        // clicked item.
        if (started == null) return null;
        // A chooser is replaced by the intent it wraps, so a share shows as ACTION_SEND; an intent
        // with a component gives its class name, and any other gives its action.
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Bundle scan(String ssid, int rssi) {
        Bundle b = new Bundle();
        b.putString("ssid", ssid);
        // The BSSID ends with the RSSI without its sign, so -70 and -40 give distinct addresses
        // ending in 70 and 40.
        b.putString("bssid", "00:11:22:33:44:" + (-rssi));
        b.putInt("rssi", rssi);
        b.putString("capabilities", "[WPA2-PSK-CCMP][ESS]");
        b.putInt("wifi_type", 2);
        return b;
    }

    /** Clicks the nearest clickable view around the visible text, as a finger on it would. */
    private static void click(View root, String text) {
        View v = find(root, text);
        // A missing text fails with every visible text under the root listed, which shows what was
        // on screen instead.
        if (v == null) throw new IllegalStateException("no " + text + " in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Invisible views and their subtrees are skipped, and the first match in depth-first order
        // wins, so a duplicated text resolves to its earliest place in the tree.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
