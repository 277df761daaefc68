/*
 * Test screen that only sets the Wi-Fi test layout as its content and has no other behaviour.
 */
package com.zennera.ssamfi.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennera.wifi.R;

public class TestWifiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_wifi_activity);
    }
}
