/*
 * Runs a Wi-Fi scan and returns its results to the caller. On each resume it either asks for the
 * location permission or starts a scan. A ScanResultReceiver then waits for the scan-results
 * broadcast while a CountDownTimer starts the scan again every scanTimeoutMs. The first broadcast
 * stops both and finishes with RESULT_OK and the list under EXTRA_SCAN_LIST, or warns and cancels
 * when the list is empty. Wi-Fi off, location services off where needed, permission denial and the
 * back key all end with RESULT_CANCELED. onPause stops the timer and receiver, so a scan only
 * stays pending while the screen is resumed.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class WifiScanActivity extends BaseActivity {
    /**
     * Static and mutable, so a change applies to every later timer. With 5000, a scan that brings
     * no broadcast is restarted every five seconds.
     */
    public static int scanTimeoutMs = 5000;

    private CountDownTimer scanTimer = null;
    private ScanResultReceiver scanReceiver = null;

    @Override
    protected int getLayoutId() {
        return R.layout.wifi_scan_activity;
    }

    /**
     * Returns true only when the scan started, though the callers shown ignore the value. Both
     * outcomes arm the timer: a failed start retries after scanTimeoutMs, and a started scan that
     * never broadcasts is started again.
     */
    private boolean tryStartScan() {
        if (NetworkUtils.isWifiEnabled(this)) {
            // The location-services check is skipped when NetworkUtils.isLocationNotRequired
            // returns true.
            if (!NetworkUtils.isLocationNotRequired() && !CommonUtils.isLocationEnabled(this)) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                        .setMessage(R.string.wifi_scan_location_warning)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finishWithResult(Activity.RESULT_CANCELED);
                            }
                        })
                        .show();
                return false;
            }

            // The receiver is registered before the scan starts, so a fast broadcast is not
            // missed. Retries from the timer reuse it.
            registerScanReceiver();
            showLoadingDialog();

            if (WifiUtils.startScan(this)) {
                // success start wifi scan
                startScanTimer();
                return true;
            } else {
                // failed to start wifi scan, retry after timeout
                startScanTimer();
                return false;
            }
        } else {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(R.string.wifi_scan_wifi_warning)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishWithResult(Activity.RESULT_CANCELED);
                        }
                    })
                    .show();
            return false;
        }
    }

    private void registerScanReceiver() {
        // Keeps timer retries from registering a second receiver.
        if (scanReceiver != null) {
            return;
        }

        scanReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, filter);
    }

    private void startScanTimer() {
        // Cancels any running timer first, so at most one countdown exists.
        cancelScanTimer();
        scanTimer = new CountDownTimer(scanTimeoutMs, 100) {
            @Override
            public void onTick(long remainTime) {
            }

            @Override
            public void onFinish() {
                tryStartScan();
            }
        }.start();
    }

    private void unregisterScanReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. This guard and the nulling below make repeated calls from onPause and
        // onScanResultsReceived do nothing.
        if (scanReceiver == null) {
            return;
        }

        unregisterReceiver(scanReceiver);
        scanReceiver = null;
    }

    private void cancelScanTimer() {
        if (scanTimer != null) {
            try {
                scanTimer.cancel();
            } catch (Exception e) { }
            scanTimer = null;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyAppInt(R.string.ga_v2_wifi_scan);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelScanTimer();
        unregisterScanReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // broadcastLocationGranted below only handles a denial. A grant leads to a scan the next
        // time onResume runs with the permission held.
        if (!PermissionHelper.hasLocationPermission(this)) {
            PermissionHelper.requestLocationPermission(this);
        } else {
            tryStartScan();
        }
    }

    @Override
    protected void broadcastLocationGranted(boolean granted) {
        super.broadcastLocationGranted(granted);
        if (!granted) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    protected void onScanResultsReceived() {
        // The timer and receiver are stopped before the results are read, so no retry starts while
        // the dialog shows or the screen finishes, and a later broadcast no longer arrives.
        dismissLoadingDialog();
        cancelScanTimer();
        unregisterScanReceiver();

        List<ScanResult> results = WifiUtils.getScanResults(this);
        if (results.size() <= 0) {
            // there is no results
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(R.string.wifi_scan_invalid_warning)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishWithResult(Activity.RESULT_CANCELED);
                        }
                    })
                    .show();
        } else {
            // has valid wifi hotspots
            Intent data = new Intent();
            // The raw cast requires getScanResults to return an ArrayList instance; any other List
            // type throws ClassCastException, which the receiver's catch then absorbs.
            data.putParcelableArrayListExtra("EXTRA_SCAN_LIST", (ArrayList) results);
            finishWithResultData(Activity.RESULT_OK, data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Classes
    ///////////////////////////////////////////////////////////////////////////
    /**
     *  Wi-Fi scan 결과 리시버
     */
    private class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }

            // Any exception from handling the results is swallowed here, leaving the screen as it
            // is.
            try {
                switch (action) {
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        // scan result 를 수신한다.
                        onScanResultsReceived();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) { }
        }
    }
}
