/*
 * Web page screen that also shows a banner ad: after the parent's setup it schedules the
 * application's default ad into banner_ad_container, and any exception there is ignored, so the
 * page still opens without the ad.
 */
package com.zennera.ssamfi.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.wifi.R;

public class BannerWebActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            scheduleAdView(((SsamfiApplication) getApplication()).getTypeTenHandler().getDefault2(),
                    (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.banner_web_activity;
    }
}
