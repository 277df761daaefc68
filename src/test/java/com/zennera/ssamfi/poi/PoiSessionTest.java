/*
 * Runs a whole POI session end to end. Two Wi-Fi scans three minutes apart see the same three
 * networks, which turns the status from Move to Stay and asks for a location scan. A location fix
 * then stores the Stay with its networks and position, and the shop push for the nearby ad shop is
 * posted; tapping it opens that shop. Finally, the ad log from the tap is uploaded and deleted by
 * the next sync. runPoiService drains the services the app started, so each step runs the service
 * work it queued.
 */
package com.zennera.ssamfi.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.poi.gson.PoiInfo;
import com.zennera.ssamfi.poi.status.PoiStatus;
import com.zennera.ssamfi.ui.activity.AdShopDetailActivity;
import com.zennera.ssamfi.database.AdLogDao;
import com.zennera.ssamfi.user.SyncManager;
import com.zennera.ssamfi.user.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PoiSessionTest {
    /**
     * Both fields are set in the test before runPoiService, which reads them.
     */
    SsamfiApplication app;
    AppDriver driver;

    /** Runs the PoiService starts the session asked for (the device answers a scan with its results), returning their actions. */
    Set<String> runPoiService() {
        Set<String> actions = new HashSet<>();
        Intent started;
        // Drains every queued service start and drops starts for other services. The run(300)
        // after each start lets 300 ms pass, so any start queued by that work is picked up by the
        // same loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!PoiService.class.getName().equals(started.getComponent().getClassName())) continue;
            Robolectric.buildService(PoiService.class, started).create().startCommand(0, 1);
            actions.add(started.getAction());
            driver.run(300);
        }
        return actions;
    }

    @Test
    public void theSameNetworksSeenAgainAreAStayThatPushesTheNearbyShop() throws Exception {
        AppDriver.newProcess();
        // the server's shop pushes all day
        ReplacementServer server = ReplacementServer.start();
        for (JsonElement day : server.app.data.getAsJsonArray("ad_shops").get(0).getAsJsonObject().getAsJsonArray("push_days")) {
            day.getAsJsonObject().addProperty("day_start_time", "00:00:00");
            day.getAsJsonObject().addProperty("day_end_time", "23:59:59");
        }
        app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setGuestId("G-poi");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setStartScanSucceeds(true);
        // These three scan results are the networks the stay is built from; the stored PoiInfo
        // must list all 3.
        shadowOf(wm).setScanResults(Arrays.<ScanResult>asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:03", "[ESS]", -70, 5180)));
        driver = new AppDriver().run(500);
        // Waits up to 5 s for the app to finish initializing and up to 10 s for the remote config
        // to enable shop pushes. Each loop simply stops at its limit, and the asserts below then
        // fail instead.
        for (int i = 0; i < 50 && app.isInitializing(); i++) driver.run(100);
        for (int i = 0; i < 100 && !app.getRemoteConfig().getPublicWifiConfig().isShopPushEnabled(); i++) driver.run(100);

        // After the first Wi-Fi scan, the status must be Move.
        assertTrue(runPoiService().contains("com.zennera.poi.action.WIFI_SCAN"));
        assertEquals(PoiStatus.Move.getCode(), PoiLocationUpdater.getPoiStatus(app));

        // three minutes later the scan alarm fires
        PoiLocationUpdater.setLastScanTime(app, System.currentTimeMillis() - 180000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scan = null;
        // The scan alarm is the one whose PendingIntent has request code 4096. The last match
        // wins, and with no match scan stays null.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == 4096) scan = a;
        }
        alarms.fireAlarm(scan);
        driver.run(300);
        Set<String> run = runPoiService();
        // The second scan sees the same three networks, so the status turns to Stay and a location
        // scan is started in the same run.
        assertTrue(run.contains("com.zennera.poi.action.WIFI_SCAN"));
        assertEquals(PoiStatus.Stay.getCode(), PoiLocationUpdater.getPoiStatus(app));
        assertTrue(run.contains("com.zennera.poi.action.LOCATION_SCAN"));

        
        // The stored Stay must carry this network-provider fix at 37.5512, 126.9882.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5512);
        fix.setLongitude(126.9882);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        driver.run(300);
        // The last POI is read back as JSON under LastPoiInfo in the wf.poi.pref prefs. A missing
        // value makes Gson return null, and the next line then fails.
        PoiInfo stay = new Gson().fromJson(app.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getString("LastPoiInfo", null), PoiInfo.class);
        assertEquals(PoiStatus.Stay, stay.getPoiStatus());
        assertEquals(3, stay.getPoiWifiInfos().size());
        assertEquals(37.5512, stay.getLocationInfo().getLatitude(), 1e-6);

        // the app's listener asks for the synced shops near the fix: the shop push, whose tap opens the shop
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 15 is the shop push. The loop waits up to 5 s; after that getNotification
        // returns null and the send below fails.
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(15) == null; i++) driver.run(100);
        shadowOf(nm).getNotification(15).contentIntent.send();
        for (int i = 0; i < 50 && !(driver.front() instanceof AdShopDetailActivity); i++) driver.run(100);
        Intent shop = driver.front().getIntent();
        // The opened shop must be AS1, the same id the upload check at the end expects.
        assertEquals("AS1", shop.getStringExtra("EXTRA_SHOP_ID"));

        // the tap's ad log goes up with the next ad-log sync and is deleted
        SyncManager.setLastAdLogSyncTime(app, 0);
        app.getAdManager().syncIfDue();
        for (int i = 0; i < 50 && !new AdLogDao(app).queryLogs(null, null, null).isEmpty(); i++) driver.run(100);
        assertTrue(new AdLogDao(app).queryLogs(null, null, null).isEmpty());
        // uploads keeps what the server received under ad-log, and its first entry must be the
        // tapped shop AS1.
        assertEquals("AS1", server.app.uploads.get("ad-log").get(0).get("ad_shop_id").getAsString());
    }
}
