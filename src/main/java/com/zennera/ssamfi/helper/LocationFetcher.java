/*
 * start() posts its work to the main thread, prefers the network provider over GPS, asks for a
 * single update and arms a timeout. Whichever comes first among the update, the timeout or a
 * failure calls finish(), and the done flag lets only that first call through. finish()
 * unregisters the listener and, without a fresh fix, falls back to the network and then the GPS
 * last known location before calling back.
 */
package com.zennera.ssamfi.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot location fix. The callback gets the fresh fix, or the last known one when none comes
 * within the timeout, or null without permission or providers. It is called once, on the main
 * thread.
 */
public class LocationFetcher
{
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Measured from the single-update request to the fallback on the last known fix.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    private final Context context;
    private final LocationCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every finish() call runs on the main looper (posted work, listener, timeout), so this flag
     * needs no locking.
     */
    private boolean done = false;
    private LocationListener listener = null;

    public LocationFetcher(Context context, LocationCallback callback)
    {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public void start()
    {
        // Posting puts the setup on the same looper the listener and timeout use, so finish() is
        // never called concurrently.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // A null manager is passed on so that finish() skips the last-known lookup and
                // calls back with null.
                if (lm == null || !PermissionHelper.hasLocationPermission(context)) {
                    finish(null, null);
                    return;
                }

                String provider = null;
                // Network is tried before GPS; with neither enabled there is nothing to wait for
                // and no listener is made.
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    provider = LocationManager.NETWORK_PROVIDER;
                else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    provider = LocationManager.GPS_PROVIDER;
                if (provider == null) {
                    finish(lm, null);
                    return;
                }

                listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        finish(lm, location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                try {
                    // A throw here ends the fetch at once with the last-known fallback, before any
                    // timeout is armed.
                    lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                } catch (Exception e) {
                    finish(lm, null);
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Still fires after a fix has arrived, but done turns it into a no-op.
                        finish(lm, null);
                    }
                }, TIMEOUT_MILLIS);
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void finish(LocationManager lm, Location location)
    {
        if (done)
            return;
        done = true;

        if (lm != null) {
            // Null when finish() runs before a request was made, as on the no-provider path.
            if (listener != null)
                lm.removeUpdates(listener);
            if (location == null) {
                try {
                    // Same order as the provider choice: the network provider's last fix, then
                    // GPS's.
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location == null)
                        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception ignored) {
                }
            }
        }
        // Null here when permission, the manager or any last fix is missing.
        callback.onLocation(location);
    }
}
