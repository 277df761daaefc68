/*
 * Launches WifiScanActivity under Robolectric with location permissions granted, the network
 * location provider on, Wi-Fi enabled and one shadow scan result for "Cafe Namsan". It then
 * expects the activity to finish with RESULT_OK and to hand that scan list back under the
 * "EXTRA_SCAN_LIST" extra.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.zennera.ssamfi.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiScanActivityTest {
    @Test
    public void scanThroughTheWifiManagerReturnsItsList() {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver().run(500);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Both location permissions are granted before the activity is built, so they are already
        // held when it starts.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe Namsan";
        cafe.BSSID = "00:11:22:33:44:55";
        cafe.level = -50;
        // The activity's scan reads this list back from the shadow WifiManager, and the result
        // asserted below must contain its one entry.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(cafe)));

        WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        // The activity is expected to have finished by the end of this further driver run.
        // getResultCode and getResultIntent then read what it passed to setResult.
        driver.run(300);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ScanResult> list = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("EXTRA_SCAN_LIST");
        assertEquals("Cafe Namsan", list.get(0).SSID);
    }
}
