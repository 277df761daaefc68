package com.zennera.ssamfi.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zennera.ssamfi.helper.PermissionHelper;

/// <summary>
/// This class provides a special BroadcastReceiver for checking different types
/// of WiFi connection status. It is registered for the following events.
/// Before Android 8 Oreo-
/// 1. CONNECTIVITY_ACTION
///
/// After Android 8 Oreo(including 8 oreo)
/// 1. CONNECTIVITY_ACTION
/// 2. WIFI_STATE_CHANGED_ACTION
/// 3. SCAN_RESULTS_AVAILABLE_ACTION
/// 4. supplicant.STATE_CHANGE
/// 5. PROVIDERS_CHANGED_ACTION : Toggle on/off the GPS
/// </summary>
public class NetworkEventReceiver extends BroadcastReceiver {
	/**
	 * Process-wide single receiver. It is never cleared, so only the first register call ever
	 * registers anything.
	 */
	private static NetworkEventReceiver instance = null;

	public static void register(Context context) {
		if(instance != null) return;

		instance = new NetworkEventReceiver();

		IntentFilter intentFilter = new IntentFilter();
		// From Android 8 the receiver also listens for WiFi state, scan, supplicant and location
		// provider events. Earlier versions get connectivity changes only.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		}
		else {
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}

		context.registerReceiver(instance, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Check the session is enabled
		if(!WifiSessionManager.isSessionActive(context))
			return;
		if(!PermissionHelper.hasLocationPermission(context))
			return;

		// Any exception from dispatching is swallowed, so onReceive never throws back to the
		// system.
		try {
			if (intent == null)
				return;

			final String action = intent.getAction();
			if(action != null)
			{
				// Only the registered instance handles the GPS provider change event
				if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
					// Any other instance that receives this action drops it, so the event is
					// dispatched only once, from the registered receiver.
					if (instance != null && instance != this)
						return;
				}
			}

			WifiSessionManager.dispatchIntent(intent);
		}
		catch(Exception ignored){}
	}
}
