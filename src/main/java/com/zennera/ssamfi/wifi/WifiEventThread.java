/*
 * Handles WiFi and location broadcasts one at a time on a background looper and updates the stored
 * connection record through WifiConnectionHelper. enqueue posts each Intent to the handler, whose
 * handleMessage maps the action to a handler method. Because each message runs to completion
 * before the next starts, the load-change-save steps of different events on this thread do not
 * interleave. Connectivity changes are split into handleConnected and handleDisconnected,
 * supplicant events track associations and authentication failures, and scan results may start
 * public auto-connection before a SCAN_RESULTS broadcast.
 */
package com.zennera.ssamfi.wifi;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.ScanPolicy;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.PushNotifier;
import com.zennera.ssamfi.wifi.gson.ConnectionInfo;
import com.zennera.ssamfi.wifi.model.ConnectionState;
import com.zennera.ssamfi.wifi.model.WifiInfo2;
import com.zennera.ssamfi.wifi.model.WifiStatus;
import com.zennera.ssamfi.wifi.model.WifiType;

import java.util.List;
import java.util.Map;

public class WifiEventThread extends HandlerThread {
    private Context context = null;
    /**
     * Assigned in onLooperPrepared, so it stays null until the thread has started and its looper
     * is ready.
     */
    private Handler handler = null;

    public WifiEventThread(Context context, String name) {
        super(name);
        this.context = context;
    }

    protected void handleConnectivityChange() {
        if( NetworkUtils.isWifiConnected(context) ) {
            handleConnected();
        }
        else {
            handleDisconnected();
        }
    }

    /**
     * Must be called only after onLooperPrepared has run, since it uses handler directly. The
     * Intent is handled later on this thread, not on the caller's.
     */
    public void enqueue(Intent intent) {
        Message message = handler.obtainMessage();
        message.obj = intent;
        handler.sendMessage(message);
    }

    /**
     * When location is off, the ad-shop push is cancelled. The ongoing notification is refreshed
     * only when notifications are not blocked and the user has it turned on; with WiFi on and
     * location off, the location prompt is shown instead.
     */
    protected void handleProvidersChanged() {
        if(!CommonUtils.isLocationEnabled(context))
            PushNotifier.cancelAdShop(context);

        if(!NetworkUtils.isNotificationBlocked() && AppConfig2.getOngoingNotificationState(context)) {
            if (NetworkUtils.isWifiEnabled(context)) {
                // GPS off
                if (!CommonUtils.isLocationEnabled(context))
                    PushNotifier.showLocationPush(context);
                else
                    PushNotifier.updateNotification(context);
            } else {
                // Wifi disabled
                PushNotifier.updateNotification(context);
            }
        }
    }

    /**
     * Ends tracking only for states other than Idle, Disconnected, Connecting and DNSChecking. A
     * link that drops while connecting or checking DNS is left to other events to resolve.
     */
    protected void handleDisconnected() {
        ConnectionInfo connInfo = WifiConnectionHelper.loadConnectionInfo(context);
        if(connInfo == null) {
            return;
        }

        if(connInfo.getStatus() == ConnectionState.Idle || connInfo.getStatus() == ConnectionState.Disconnected)
            return;

        // If the status is Connecting or DNSChecking, then we should not disconnect it
        if(connInfo.getStatus() == ConnectionState.Connecting || connInfo.getStatus() == ConnectionState.DNSChecking)
            return;

        // Disconnect
        WifiConnectionHelper.disconnect(context, connInfo);
    }

    /**
     * Does nothing unless WiFi is enabled or enabling. It classifies the scan, fills in missing
     * capabilities for a record that is Connecting or Connected, and then, if policy allows, may
     * start public auto-connection. SCAN_RESULTS is broadcast after the policy check on every
     * path.
     */
    protected void handleScanResults() throws Exception {
        int wifiState = WifiUtils.getWifiState(context);
        if(wifiState != WifiManager.WIFI_STATE_ENABLED && wifiState != WifiManager.WIFI_STATE_ENABLING)
            return;

        ConnectionInfo connInfo = WifiConnectionHelper.loadConnectionInfo(context);

        List<ScanResult> scanList = WifiUtils.getScanResults(context);
        Map<WifiType, List<WifiInfo2>> map = WifiRepository.classifyScanResults(context, scanList, connInfo);

        if(connInfo != null && connInfo.getCapabilities().isEmpty()) {
            ConnectionState status = connInfo.getStatus();
            if (status == ConnectionState.Connecting || status == ConnectionState.Connected)
                WifiConnectionHelper.updateCapabilities(context, connInfo, WifiRepository.getCapabilities(context, connInfo.getSsid()));
        }

        // When auto-connect is not allowed, it returns before the SCAN_RESULTS broadcast below.
        if(!ScanPolicy.isAutoConnectAllowed(context)) {
            return;
        }

        // While a connection is in progress, no new attempt is started, but listeners still get
        // the scan results.
        if (connInfo != null && connInfo.getStatus() == ConnectionState.Connecting){
            // When connecting, we don't need to consider the situation coming in here
            // Broadcasting scan results
            context.sendBroadcast(new Intent("com.zennera.wifi.connection.SCAN_RESULTS"));
            return;
        }

        if(map != null && map.size() > 0) {
            if(!NetworkUtils.isWifiConnected(context)) {
                // Public WiFi AutoConnection
                if( AppConfig2.getWifiConnectionMode(context) == 1 ) {
                    WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);

                    List<WifiInfo2> list = map.get(WifiType.Public);
                    if(list != null && list.size() > 0) {
                        // Android 10 and later can only suggest networks. Older versions connect
                        // directly, but only when there is no current network or its RSSI is below
                        // -70, for example a network id of 3 at -75 dBm.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            WifiConnectionHelper.addPublicSuggestions(context, list);
                        } else {
                            if (wifiInfo == null || wifiInfo.getNetworkId() == -1 ||
                                    (wifiInfo.getNetworkId() > -1 && wifiInfo.getRssi() < -70))
                            {
                                WifiInfo2 adsWifi = WifiConnectionHelper.pickConnectablePublic(context, list);
                                if (adsWifi != null) {
                                    connInfo = WifiConnectionHelper.buildConnectionInfo(context, adsWifi);
                                    // The new record is saved by buildConnectionInfo and then
                                    // moved to Connecting, which logs and broadcasts the attempt.
                                    WifiConnectionHelper.setState(context, connInfo, ConnectionState.Connecting);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Broadcasting scan results
        context.sendBroadcast(new Intent("com.zennera.wifi.connection.SCAN_RESULTS"));
    }

    /**
     * Supplicant SCANNING events are ignored. An authentication error ends tracking on every
     * version. On Android 10 and later, an association to a new SSID ends the old record and
     * starts a new one in Connecting, and a supplicant disconnect during Connecting ends it.
     */
    protected void handleSupplicantState(Intent intent) {
        final SupplicantState supState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        if (supState == SupplicantState.SCANNING)
            return;

        ConnectionInfo connInfo = WifiConnectionHelper.loadConnectionInfo(context);
        WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);   // May be null
        int supErr = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        if (supErr == WifiManager.ERROR_AUTHENTICATING) {
            try {
                if (connInfo != null) {
                    // Log authentication error
                    if(AppConfig2.getWifiConnectionMode(context) == 1 && connInfo.getStatus() == ConnectionState.Connecting) {
                        ScanResultDao scanDao = new ScanResultDao(context);
                        scanDao.updateScanStatus(connInfo.getType().getCode(), connInfo.getSsid(), WifiStatus.AuthenticationError.getCode());
                    }

                    try {
                        WifiConnectionHelper.setState(context, connInfo, ConnectionState.AuthenticationError);
                    }
                    catch(Exception ignored) {
                    }

                    // The AuthenticationError state is logged first; disconnect then moves the
                    // record to Disconnected, which logs a second time.
                    WifiConnectionHelper.disconnect(context, connInfo);
                }
            } catch (Exception ignored) { }
        }
        else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            if (supState == SupplicantState.ASSOCIATED || supState == SupplicantState.ASSOCIATING) {
                // Associations without a usable network id or SSID are ignored.
                if(wifiInfo == null || wifiInfo.getNetworkId() == -1 || wifiInfo.getSSID() == null || wifiInfo.getSSID().isEmpty())
                    return;

                // A different SSID means a new network, so the old record is closed before the new
                // one is created.
                if(connInfo != null && !NetworkUtils.isSameSsid(connInfo.getSsid(), wifiInfo.getSSID())) {
                    if (connInfo.getStatus() != ConnectionState.Disconnected)
                        WifiConnectionHelper.disconnect(context, connInfo);
                    connInfo = null;
                }

                // Detect a new one
                if (connInfo == null) {
                    connInfo = WifiConnectionHelper.createConnectionInfo(context, wifiInfo);
                    if (connInfo == null)
                        return;

                    WifiConnectionHelper.setState(context, connInfo, ConnectionState.Connecting);
                }
            } else if(supState == SupplicantState.DISCONNECTED) {
                if(connInfo != null && connInfo.getStatus() == ConnectionState.Connecting)
                    WifiConnectionHelper.disconnect(context, connInfo);
            }
        }
    }

    /// <summary>
    /// Handle the connection status changed.
    /// Starts tracking the current WiFi network and sets it Connected.
    /// </summary>
    protected void handleConnected() {
        // Requires a current network with an SSID and a valid id. An active record for another
        // SSID is closed first. When there is no active record, one is created. A record already
        // in DNSChecking or Connected is left unchanged, so repeated connectivity events do not
        // log twice; any other state moves to Connected and shows the connection push.
        ConnectionInfo connInfo = WifiConnectionHelper.loadConnectionInfo(context);
        WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);
        if (wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getNetworkId() == -1)
            return;

        if (connInfo != null && connInfo.getStatus() != ConnectionState.Idle && connInfo.getStatus() != ConnectionState.Disconnected) {
            if(connInfo.getSsid() == null || !NetworkUtils.isSameSsid(connInfo.getSsid(), wifiInfo.getSSID()))
            {
                // This log should be disconnection because the SSID was changed.
                WifiConnectionHelper.disconnect(context, connInfo);
                connInfo = null;
            }
        }

        if (connInfo == null || connInfo.getStatus() == ConnectionState.Idle || connInfo.getStatus() == ConnectionState.Disconnected) {
            connInfo = WifiConnectionHelper.createConnectionInfo(context, wifiInfo);
            if (connInfo == null)
                return;
        }
        else if(connInfo.getStatus() == ConnectionState.DNSChecking || connInfo.getStatus() == ConnectionState.Connected) {
            // Just return
            return;
        }

        // Fill in the capabilities if missing
        if(connInfo.getCapabilities().isEmpty())
            WifiConnectionHelper.updateCapabilities(context, connInfo, WifiRepository.getCapabilities(context, connInfo.getSsid()));

        WifiConnectionHelper.setState(context, connInfo, ConnectionState.Connected);
        PushNotifier.showConnectionPush(context, connInfo);
    }

    /// <summary>
    /// Handle the WiFi state changed
    /// </summary>
    protected void handleWifiStateChanged() {
        // Turning WiFi off ends any active record, clears the stored scan results, and refreshes
        // the ongoing notification. Turning it on runs the same notification logic as a location
        // provider change.
        int wifiState = WifiUtils.getWifiState(context);

        if(!NetworkUtils.isWifiEnabled(context)) {
            // Wifi Disabled
            // Disconnect the current wifi
            ConnectionInfo connInfo = WifiConnectionHelper.loadConnectionInfo(context);
            if(connInfo != null && connInfo.getStatus() != ConnectionState.Disconnected) {
                WifiConnectionHelper.disconnect(context, connInfo);
            }

            ScanResultDao scanDao = new ScanResultDao(context);
            scanDao.clearScanResults();

            if(!NetworkUtils.isNotificationBlocked() && AppConfig2.getOngoingNotificationState(context)) {
                PushNotifier.updateNotification(context);
            }
        } else {
            // Wifi Enabled
            handleProvidersChanged();
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Created on this thread's looper, so every handler method below runs on this thread.
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg == null || msg.obj == null)
                    return;

                final Intent intent = (Intent) msg.obj;
                if(intent == null)
                    return;
                final String action = intent.getAction();
                if (action == null)
                    return;

                // An action with no case keeps type -1 and is ignored.
                int type = -1;
                try {
                    //- Device network connection status
                    switch (action) {
                        case ConnectivityManager.CONNECTIVITY_ACTION:
                            type = 0;
                            break;
                        case WifiManager.WIFI_STATE_CHANGED_ACTION:// This intent is used to indicate an activity of the Wi-Fi hardware.
                            type = 1;
                            break;
                        case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION: // This intent is used to detect the authentication status
                            type = 2;
                            break;
                        case LocationManager.PROVIDERS_CHANGED_ACTION:
                            type = 3;
                            break;
                        case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                            type = 4;
                            break;
                    }

                    // Exceptions from any handler are swallowed, so one failing event does not
                    // stop the looper from handling later ones.
                    switch (type) {
                        case 0:
                            handleConnectivityChange();
                            break;
                        case 1:
                            handleWifiStateChanged();
                            break;
                        case 2:
                            handleSupplicantState(intent);
                            break;
                        case 3:
                            handleProvidersChanged();
                            break;
                        case 4:
                            handleScanResults();
                            break;
                    }
                }
                catch(Exception ignored) { }
            }
        };
    }
}
