/*
 * Follows WifiConnectActivity through one connection attempt. A scan row for the network is stored
 * through ScanResultDao before the activity opens. Supplicant state broadcasts then move the
 * screen from the connecting animation to an authentication failure, a retry, and a completed
 * connection. Each broadcast is followed by a short driver run so the receiver's update has been
 * applied before the views are read.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.ssamfi.wifi.model.WifiType;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectActivityTest {
    private static String text(WifiConnectActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void supplicant(Context context, SupplicantState state, int error) {
        // SupplicantState is both Parcelable and Serializable, so the cast selects the Parcelable
        // putExtra overload and avoids an ambiguous call.
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
        // An error of 0 adds no error extra at all, as the COMPLETED broadcast below requires.
        if (error != 0) intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error);
        context.sendBroadcast(intent);
    }

    @Test
    public void connectingAnimatesThenAnAuthErrorOffersARetryThatConnects() {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver().run(500);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Bundle row = new Bundle();
        row.putString("ssid", "Cafe Namsan");
        row.putString("bssid", "00:11:22:33:44:55");
        row.putInt("rssi", -50);
        row.putString("capabilities", "[ESS]");
        row.putInt("wifi_type", WifiType.Unlocked.getCode());
        // The stored row carries the same SSID and wifi type as the extras the activity is started
        // with.
        new ScanResultDao(context).insertScanResults(Collections.singletonList(row));

        WifiConnectActivity a = Robolectric.buildActivity(WifiConnectActivity.class, new Intent()
                .putExtra("EXTRA_SSID", "Cafe Namsan").putExtra("EXTRA_WIFI_TYPE", WifiType.Unlocked.getCode())).setup().get();
        driver.run(300);
        LottieAnimationView lottie = a.findViewById(R.id.wifi_connect_lottie);
        assertEquals("Cafe Namsan", text(a, R.id.wifi_connect_title));
        assertTrue(lottie.getRepeatCount() != 0); // the loading loop (Robolectric caps INFINITE)
        assertEquals(View.VISIBLE, lottie.getVisibility());
        assertEquals(a.getString(R.string.wifi_connect_message_request), text(a, R.id.wifi_connect_message));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.wifi_connect_button).getVisibility());

        // A DISCONNECTED state with an authentication error must switch the screen to its failure
        // title and retry button and hide the animation.
        supplicant(context, SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        driver.run(100);
        assertEquals(a.getString(R.string.wifi_connect_failure_title), text(a, R.id.wifi_connect_title));
        assertEquals(a.getString(R.string.wifi_connect_failure_button_title), text(a, R.id.wifi_connect_button));
        assertEquals(View.INVISIBLE, lottie.getVisibility());

        a.findViewById(R.id.wifi_connect_button).performClick();
        assertEquals(View.VISIBLE, lottie.getVisibility());
        // The broadcast built by supplicant carries no SSID, so the connection info naming the
        // network is set on the WifiManager before COMPLETED is sent.
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe Namsan");
        shadowOf(wifi).setConnectionInfo(info);
        supplicant(context, SupplicantState.COMPLETED, 0);
        driver.run(100);
        assertEquals(a.getString(R.string.wifi_connect_message_connected), text(a, R.id.wifi_connect_message));
        assertEquals(a.getString(R.string.wifi_connect_completed_button_title), text(a, R.id.wifi_connect_button));
        // The repeat count is back to 0, which ends the loading loop checked right after the
        // screen opened.
        assertEquals(0, lottie.getRepeatCount());
        a.findViewById(R.id.wifi_connect_button).performClick();
        assertTrue(a.isFinishing());
    }
}
