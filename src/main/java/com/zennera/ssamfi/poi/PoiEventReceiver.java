/*
 * Listens for wifi scan-result broadcasts and a custom scan-timeout action while a POI session is
 * running. It registers once per process through a static instance, and only on API 26 or later.
 * Each delivery is logged when logging is enabled, passed to PoiSession.handleBroadcast, and then
 * followed by a newly scheduled wifi scan. Each step runs in its own try block, so a failure in
 * the first still lets the second run.
 */
package com.zennera.ssamfi.poi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zennera.ssamfi.helper.Logger;

public class PoiEventReceiver extends BroadcastReceiver {
    protected static final String TAG = PoiEventReceiver.class.getSimpleName();
    private static PoiEventReceiver instance = null;

    protected static void register(Context context) {
        // The static instance prevents a second registration within the same process.
        if (instance != null) {
            return;
        }

        // Below Android O nothing is registered and instance stays null, so each later call checks
        // the version again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instance = new PoiEventReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction("com.zennera.poi.action.WIFI_SCAN_TIMEOUT");

            // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver, so the
            // timeout action has to come from this app itself.
            context.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.enabled) {
            // The message records whether the intent or its action is null, so a null intent can
            // be logged without throwing.
            String msg = "onReceive, ";
            if (intent == null) {
                msg += "intent : null";
            } else if (intent.getAction() == null) {
                msg += "action : null";
            } else {
                msg += "action : " + intent.getAction();
            }

            Logger.log(TAG, msg);
        }

        // Broadcasts that arrive while no session is started are ignored, and no further scan is
        // scheduled.
        if (!PoiSession.isSessionStarted(context)) {
            return;
        }

        try {
            PoiSession.handleBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            PoiSession.scheduleWifiScan(context);
        } catch (Exception ex) {
        }
    }
}
