/*
 * Two end-to-end checks run against ReplacementServer, each in a new app process. The first fakes
 * a connected Wi-Fi network, sends CONNECTIVITY_ACTION and then delivers a location reading. It
 * expects the Connected state, one Wi-Fi log row and a notification naming the SSID. A forced sync
 * must then upload the log with its latitude and empty the local table. The second adds a public
 * Wi-Fi format for "Cafe Debug" to the server data, scans an EAP network and "Cafe Debug", and
 * checks that the built-in formats and telecom networks were stored. It then expects one app
 * broadcast per scan, with only "Cafe Debug" suggested to the platform and stored.
 */
package com.zennera.ssamfi.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.database.PublicWifiFormatDao;
import com.zennera.ssamfi.database.TelecomWifiDao;
import com.zennera.ssamfi.database.WifiLogDao;
import com.zennera.ssamfi.database.WifiNetworkDao;
import com.zennera.ssamfi.net2.gson.ResPublicWifiFormatList;
import com.zennera.ssamfi.user.SyncManager;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.wifi.gson.TelecomWifi;
import com.zennera.ssamfi.wifi.model.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

        // Tells the app the connectivity changed; the shadows already report a connected Wi-Fi
        // network with this SSID.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.55);
        fix.setLongitude(126.98);
        fix.setTime(System.currentTimeMillis());
        // Polls up to 30 driver rounds until the app has saved its connection info.
        for (int i = 0; i < 30 && WifiConnectionHelper.loadConnectionInfo(app) == null; i++) driver.run(100);
        driver.run(300);
        // The location reading is delivered only after the connection is recorded, and the
        // uploaded log is then expected to carry its latitude.
        shadowOf(lm).simulateLocation(fix);
        driver.run(500);
        assertEquals(ConnectionState.Connected, WifiConnectionHelper.loadConnectionInfo(app).getStatus());
        // This one connection must produce exactly one log row.
        assertEquals(1, new WifiLogDao(app).queryLogs(null, null, null).size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for the notification with id 7, whose text must name the SSID.
        for (int i = 0; i < 30 && shadowOf(nm).getNotification(7) == null; i++) driver.run(100);
        assertTrue(shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TEXT).contains("Cafe Free WiFi"));

        // Zeroing the last upload time makes syncIfDue upload the Wi-Fi logs now.
        SyncManager.setLastWifiLogSyncTime(app, 0);
        app.getAdManager().syncIfDue();
        // Uploaded rows must be deleted locally, so an empty table marks the upload as done.
        for (int i = 0; i < 30 && !new WifiLogDao(app).queryLogs(null, null, null).isEmpty(); i++) driver.run(100);
        assertTrue(new WifiLogDao(app).queryLogs(null, null, null).isEmpty());
        List<JsonObject> uploads = server.app.uploads.get("wifi-log");
        // The last upload recorded under "wifi-log" is the one made by this test.
        JsonObject log = uploads.get(uploads.size() - 1);
        assertEquals("Cafe Free WiFi", log.get("wifi_ssid").getAsString());
        assertEquals(37.55, log.get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void aScanSuggestsThePublicNetworksThePlatformTakesAndIsBroadcast() throws Exception {
        AppDriver.newProcess();
        ReplacementServer server = ReplacementServer.start();
        // This format matches the SSID "Cafe Debug" and carries a password. It is appended to the
        // server's shared data and removed again in the finally block.
        JsonObject debugFormat = new Gson().fromJson("{\"id\": \"PW3\", \"type\": 1, \"status\": 1, \"updated_date\": \"2021-01-03T00:00:00.000Z\", "
                + "\"content\": {\"connect_type\": 100, \"compare_type\": 0, \"compare_value\": \"Cafe Debug\", \"auth\": {\"password\": \"debug1234\"}}}", JsonObject.class);
        server.app.data.getAsJsonArray("pw_formats").add(debugFormat);
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(true);
            // the EAP network the platform refuses comes first, as the strongest
            shadowOf(wm).setScanResults(Arrays.<ScanResult>asList(
                    ShadowScanResult.newInstance("seoul_secure", "00:11:22:33:44:01", "[WPA2-EAP-CCMP][ESS]", -40, 2412),
                    ShadowScanResult.newInstance("Cafe Debug", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
            UserPrefs.getInstance(app).setGuestId("G-scan");
            AppDriver driver = new AppDriver().run(500);
            // Polls up to 200 driver rounds until the synced format is available from
            // WifiRepository.
            for (int i = 0; i < 200 && WifiRepository.findFormat("Cafe Debug") == null; i++) driver.run(100);
            // the start stored the built-in formats and telecom networks beside the synced ones
            Set<String> stored = new HashSet<>();
            for (Bundle b : new PublicWifiFormatDao(app).queryFormats(null, null, null)) stored.add(b.getString("id"));
            for (Bundle b : new TelecomWifiDao(app).queryTelecomWifis(null, null, null)) stored.add(b.getString("ssid"));
            // Each built-in format id and each built-in telecom SSID must be among the stored
            // values.
            for (ResPublicWifiFormatList.Item item : SyncManager.defaultPublicWifiItems) assertTrue(stored.contains(item.id));
            for (TelecomWifi wifi : SyncManager.defaultTelecomWifis) assertTrue(stored.contains(wifi.ssid));

            final List<String> broadcasts = new ArrayList<>();
            // Records the actions of the app's own SCAN_RESULTS broadcast.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent.getAction());
                }
            }, new IntentFilter("com.zennera.wifi.connection.SCAN_RESULTS"));
            // The platform's scan-done broadcast starts the app's scan handling.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            for (int i = 0; i < 30 && broadcasts.isEmpty(); i++) driver.run(100);
            assertEquals(1, broadcasts.size());
            // The stronger EAP network is left out, so "Cafe Debug" must be the only suggestion.
            assertEquals(1, wm.getNetworkSuggestions().size());
            assertEquals("Cafe Debug", wm.getNetworkSuggestions().get(0).getSsid());
            // The suggested network must also be stored in the app's network table, as a single
            // row.
            List<Bundle> suggested = new WifiNetworkDao(app).queryNetworks(null, null, null);
            assertEquals(1, suggested.size());
            assertEquals("Cafe Debug", suggested.get(0).getString("ssid"));
        } finally {
            server.app.data.getAsJsonArray("pw_formats").remove(debugFormat);
        }
    }
}
