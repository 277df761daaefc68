/*
 * Background HandlerThread that handles wifi scan-result intents posted to it. postIntent queues
 * an intent on the thread's Handler. On the looper thread, a SCAN_RESULTS_AVAILABLE_ACTION intent
 * triggers scanWifi, which reads the latest scan results when allowed and passes them to
 * PoiLocationUpdater.handleScanResults. If a location update is pending, scanWifi also builds a
 * sorted list of PoiWifiInfo, starts the update with the stored POI status and clears the pending
 * flag. start() must have run and the looper must be prepared before postIntent is called, because
 * the handler is created only in onLooperPrepared.
 */
package com.zennera.ssamfi.poi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.poi.gson.PoiWifiInfo;
import com.zennera.ssamfi.poi.status.PoiStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiScanThread extends HandlerThread {
    private Context context = null;
    private Handler handler = null;

    public WifiScanThread(Context context, String name) {
        super(name);
        this.context = context;
    }

    /**
     * Precondition: handler is null until onLooperPrepared has run on the new thread.
     */
    public void postIntent(Intent intent) {
        Message message = handler.obtainMessage();
        message.obj = intent;

        handler.sendMessage(message);
    }

    protected void scanWifi() {
        List<ScanResult> scanResultList = null;

        // Results are read only when NetworkUtils.canReadScanResults allows it; otherwise the list
        // stays null.
        if (NetworkUtils.canReadScanResults(context)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                scanResultList = wifiManager.getScanResults();
            }
        }

        // Null or empty results skip both the handling and the location update, and any pending
        // update request stays set for a later scan.
        if (scanResultList != null && !scanResultList.isEmpty()) {
            PoiLocationUpdater.handleScanResults(context, scanResultList);

            try {
                final boolean isRequestUpdate = PoiLocationUpdater.isRequestUpdate(context);
                if (isRequestUpdate) {
                    List<PoiWifiInfo> scanList = new ArrayList<>();

                    // Only results whose BSSID has at least 17 characters are kept, which is the
                    // length of a colon-separated MAC such as 00:11:22:33:44:55.
                    for (int i = 0, size = scanResultList.size(); i < size; i++) {
                        ScanResult scanResult = scanResultList.get(i);

                        // skip entries without a full BSSID
                        if (scanResult.BSSID != null && scanResult.BSSID.length() >= 17) {
                            PoiWifiInfo wifiInfo = new PoiWifiInfo();
                            wifiInfo.setSsid(scanResult.SSID);
                            wifiInfo.setBssid(scanResult.BSSID);
                            wifiInfo.setRssi(scanResult.level);
                            wifiInfo.setFrequency(scanResult.frequency);

                            scanList.add(wifiInfo);
                        }
                    }

                    // The list may be empty if no BSSID passed the filter; it is still sorted by
                    // RSSI_ORDER and passed on.
                    Collections.sort(scanList, PoiWifiInfo.RSSI_ORDER);

                    // The stored status code is mapped through PoiStatus.fromCode, and
                    // isRequestUpdate is always true at this point.
                    PoiLocationUpdater.startLocationUpdate(
                            context,
                            scanList,
                            PoiStatus.fromCode(PoiLocationUpdater.getPoiStatus(context)),
                            isRequestUpdate
                    );

                    // The request flag is cleared only after startLocationUpdate returns. If
                    // anything above throws, the swallowed exception leaves the flag set, so the
                    // next scan tries again.
                    PoiLocationUpdater.setRequestUpdate(context, false);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // The Handler is bound to this thread's looper, so handleMessage and scanWifi run off the
        // main thread.
        handler = new Handler(this.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.obj != null) {
                    Intent intent = (Intent) msg.obj;
                    // Only scan-result intents trigger a scan; any other action is dropped.
                    if (intent != null && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                        scanWifi();
                    }
                }
            }
        };
    }
}
