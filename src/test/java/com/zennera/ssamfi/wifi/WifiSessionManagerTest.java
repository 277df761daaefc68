package com.zennera.ssamfi.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.database.WifiLogDao;
import com.zennera.ssamfi.user.SyncManager;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.wifi.model.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WifiSessionManagerTest {
    @Test
    public void aConnectIsLoggedWithItsFixAndUploaded() throws Exception {
        AppDriver.newProcess();
        ReplacementServer server = ReplacementServer.start();
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserPrefs.getInstance(app).setGuestId("G-wifi");
        AppDriver driver = new AppDriver().run(500);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe Free WiFi");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setNetworkId(7);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.55);
        fix.setLongitude(126.98);
        fix.setTime(System.currentTimeMillis());
        for (int i = 0; i < 30 && WifiConnectionHelper.loadConnectionInfo(app) == null; i++) driver.run(100);
        driver.run(300);
        shadowOf(lm).simulateLocation(fix);
        driver.run(500);
        assertEquals(ConnectionState.Connected, WifiConnectionHelper.loadConnectionInfo(app).getStatus());
        assertEquals(1, new WifiLogDao(app).queryLogs(null, null, null).size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 30 && shadowOf(nm).getNotification(7) == null; i++) driver.run(100);
        assertTrue(shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TEXT).contains("Cafe Free WiFi"));

        SyncManager.setLastWifiLogSyncTime(app, 0);
        app.getAdManager().syncIfDue();
        for (int i = 0; i < 30 && !new WifiLogDao(app).queryLogs(null, null, null).isEmpty(); i++) driver.run(100);
        assertTrue(new WifiLogDao(app).queryLogs(null, null, null).isEmpty());
        List<JsonObject> uploads = server.app.uploads.get("wifi-log");
        JsonObject log = uploads.get(uploads.size() - 1);
        assertEquals("Cafe Free WiFi", log.get("wifi_ssid").getAsString());
        assertEquals(37.55, log.get("latitude").getAsDouble(), 1e-6);
    }
}
