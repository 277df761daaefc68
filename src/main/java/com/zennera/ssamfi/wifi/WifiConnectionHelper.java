/*
 * Keeps a record of the current WiFi connection, turns its changes into usage logs, and registers
 * public networks. The record is stored as JSON in private SharedPreferences, and
 * loadConnectionInfo, saveConnectionInfo, disconnect and setState read or write it under one
 * static lock. setState is the central step: it stamps the status, RSSI and byte counter, saves
 * the record, builds a WifiLog through logUsage and reportLog, stores it with sendLogJson, and
 * broadcasts a state change. For public networks, addPublicSuggestions registers suggestions
 * (making room first with trimSuggestions) and records them in a network table, while
 * pickConnectablePublic adds or reuses a saved configuration and starts a connection.
 */
package com.zennera.ssamfi.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.ssamfi.database.WifiLogDao;
import com.zennera.ssamfi.database.WifiNetworkDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.LocationFetcher;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.SecurityType;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.net2.gson.WifiLog;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.wifi.gson.ConnectionInfo;
import com.zennera.ssamfi.wifi.gson.PublicWifiFormat;
import com.zennera.ssamfi.wifi.model.ConnectionState;
import com.zennera.ssamfi.wifi.model.PublicWifiInfo;
import com.zennera.ssamfi.wifi.model.WifiInfo2;
import com.zennera.ssamfi.wifi.model.WifiStatus;
import com.zennera.ssamfi.wifi.model.WifiType;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectionHelper {
    /**
     * Guards the SharedPreferences record; Java monitors are reentrant, so disconnect can hold it
     * while setState and saveConnectionInfo take it again.
     */
    private static final Object lock = new Object();

    /**
     * Builds one suggestion per eligible public network, submits them together, and records them
     * in WifiNetworkDao only if the platform accepts them, so later scans skip networks already
     * recorded there.
     */
    protected static void addPublicSuggestions(final Context context, List<WifiInfo2> networkList) {
        final WifiInfo myWifiInfo = WifiUtils.getConnectionInfo(context);
        WifiNetworkDao networkDao = new WifiNetworkDao(context);

        Bundle network;
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
        List<WifiInfo2> targetList = new ArrayList<>();
        for(WifiInfo2 item : networkList) {
            // The loop stops at the first entry weaker than -65 dBm, so stronger entries that come
            // after it are never considered.
            if(item.level < -65)
                break;
            if(item.getType() != WifiType.Public)
                continue;

            final PublicWifiInfo networkInfo = (PublicWifiInfo)item;
            // The network the device is already on is skipped so that it is not suggested again.
            if(myWifiInfo != null && NetworkUtils.isSameSsid(myWifiInfo.getSSID(), networkInfo.ssid))
                continue;
            if(!networkInfo.hasFormat())
                continue;

            final SecurityType authType = networkInfo.getSecurity();

            // Check we have added this SSID before or not
            network = networkDao.findNetwork(networkInfo.ssid, networkInfo.getType().getCode(), authType.getCode());
            // A row in the network table means this SSID, type and security were suggested before.
            if(network != null)
                continue;

            WifiNetworkSuggestion suggestion = null;
            if(authType == SecurityType.Wpa2Eap) {
                // EAP networks are suggested only when their format says SecureEap, and WPA2-PSK
                // networks only when it says DebugWpa2Psk; WPA3-PSK has no format check.
                if(networkInfo.getFormat().getConnectType() != PublicWifiFormat.ConnectType.SecureEap)
                    continue;

                suggestion = NetworkUtils.createEapSuggestion(networkInfo.ssid,
                        NetworkUtils.createEapConfig(networkInfo.getAuthName(), networkInfo.getAuthPassword(), 0));
            }
            else if(authType == SecurityType.Wpa2Psk) {
                if(networkInfo.getFormat().getConnectType() != PublicWifiFormat.ConnectType.DebugWpa2Psk)
                    continue;

                suggestion = NetworkUtils.createWpa2PskSuggestion(networkInfo.ssid, networkInfo.getAuthPassword());
            }
            else if(authType == SecurityType.Wpa3Psk) {
                suggestion = NetworkUtils.createWpa3PskSuggestion(networkInfo.ssid, networkInfo.getAuthPassword());
            }
            else if(authType == SecurityType.Wep) {
            }
            else if(authType == SecurityType.Open) {
            }

            // WEP and Open leave suggestion null, so those networks are never suggested.
            if(suggestion == null)
                continue;

            suggestions.add(suggestion);
            targetList.add(item);
        }

        if(suggestions.size() > 0)
        {
            // Room is made for the new batch before it is added, using the batch size as the
            // reserved count.
            trimSuggestions(context, suggestions.size());

            int resCode = WifiUtils.addSuggestions(context, suggestions);
            // On any other code nothing is recorded, so the same networks are tried again on the
            // next scan.
            if(resCode == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS){
                // Insert networks
                for(WifiInfo2 netInfo : targetList) {
                    // Each row stores the network's BSSID as seen in this scan, but lookups in
                    // findNetwork use only SSID, type and security.
                    networkDao.insertNetwork(netInfo.ssid, netInfo.bssid, netInfo.getType().getCode(), netInfo.getSecurity().getCode());
                }
            }
        }
    }


    /**
     * Stores a log as JSON. Connected and Disconnected logs first wait for a location fix, and the
     * latitude and longitude are added only when a fix arrives. All other statuses are stored at
     * once.
     */
    protected static void reportLog(Context context, final WifiLog log) {
        if(log == null)
            return;

        try {
            if(log.status == ConnectionState.Connected.getCode() || log.status == ConnectionState.Disconnected.getCode()) {
                final LocationFetcher locationFetcher = new LocationFetcher(context, new LocationFetcher.LocationCallback() {
                    /// <summary>
                    /// This callback receives the fetched Location, which may be null.
                    /// </summary>
                    @Override
                    public void onLocation(Location location) {
                        if(location != null) {
                            log.latitude = location.getLatitude();
                            log.longitude = location.getLongitude();
                        }
                        // The store happens inside the callback, so for these two statuses the log
                        // row is written asynchronously, after reportLog has returned.
                        sendLogJson(context, new Gson().toJson(log));
                    }
                });
                locationFetcher.start();
            }
            else
                sendLogJson(context, new Gson().toJson(log) );
        }
        catch(Exception ignored) {
            // If building or starting the fetcher throws, the log is stored without a location.
            sendLogJson(context, new Gson().toJson(log) );
        }
    }

    /**
     * Nothing is logged when the session is disabled or when the record lacks an id or SSID. The
     * given time and byte counts are copied into the log as they are.
     */
    protected static void logUsage(Context context, ConnectionInfo connInfo, long statusTime, long totalUsage, long wifiUsage, long mobileUsage) {
        // If logging is disabled, then skip logging
        if(!WifiSessionManager.isEnabled())
            return;

        if(connInfo == null || !CommonUtils.isNotEmpty(connInfo.getId()) || !CommonUtils.isNotEmpty(connInfo.getSsid()))
            return;

        final long now = System.currentTimeMillis();

        WifiLog log = new WifiLog();
        log.appInfo = DeviceUtils.buildAppInfo(context);
        log.id = connInfo.getId();
        log.type = connInfo.getType().getCode();
        log.status = connInfo.getStatus().getCode();
        log.ssid = connInfo.getSsid();
        log.bssid = connInfo.getBssid();
        log.capabilities = connInfo.getCapabilities();
        log.rssi = connInfo.getRssi();
        log.createdTime = now;

        // Update Usage counters
        log.usageTime = statusTime;
        log.totalDataUsage = totalUsage;
        log.wifiDataUsage = wifiUsage;
        log.mobileDataUsage = mobileUsage;

        // Report the log
        reportLog(context, log);
    }

    /**
     * Null or empty JSON is dropped. Otherwise the JSON goes into the local log table, not
     * straight to a server.
     */
    protected static void sendLogJson(Context context, String json) {
        if(json == null || json.isEmpty()) return;

        WifiLogDao wifiLogDao = new WifiLogDao(context);
        wifiLogDao.insertLog(json);
    }

    /**
     * Returns the first public network in the list for which a connection request is accepted, or
     * null if there is none. The list is walked under the same -65 dBm cutoff and current-SSID
     * skip as addPublicSuggestions, and only Enabled entries with a format are used.
     */
    protected static WifiInfo2 pickConnectablePublic(Context context, List<WifiInfo2> networkList) {
        final WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);

        for(WifiInfo2 item : networkList) {
            if(item.level < -65)
                break;
            if(item.getType() != WifiType.Public)
                continue;

            final PublicWifiInfo cur = (PublicWifiInfo)item;
            if(wifiInfo != null && NetworkUtils.isSameSsid(wifiInfo.getSSID(), cur.ssid))
                continue;
            if(cur.status != WifiStatus.Enabled || !cur.hasFormat())
                continue;

            final SecurityType authType = cur.getSecurity();

            // -1 means "no saved configuration". It is also kept when the lookup throws, so an
            // error leads to a fresh configuration being added.
            int networkId = -1;
            try {
                // Find the WifiConfiguration which has the same ESSID and AuthType
                networkId = WifiUtils.findNetworkId(context, cur.ssid, authType);
            }
            catch(Exception ignored) {
            }

            // A saved configuration is reused unless it is missing or outdated, and a new one is
            // added only in those cases.
            if(networkId == -1 || WifiUtils.isConfigOutdated(context, networkId)) {
                try {
                    WifiConfiguration wifiConfiguration = NetworkUtils.createWifiConfiguration(authType, cur.ssid, null, cur.getAuthPassword(), cur.getAuthName());
                    networkId = WifiUtils.addNetwork(context, wifiConfiguration);

                    if (networkId == -1) {
                        // Update the failure status into ScanResultDao
                        ScanResultDao scanDao = new ScanResultDao(context);
                        // A failed add marks the SSID with AuthenticationError in the scan table,
                        // and the next candidate is tried.
                        scanDao.updateScanStatus(WifiType.Public.getCode(), cur.ssid, WifiStatus.AuthenticationError.getCode());
                        continue;
                    }
                }
                catch(Exception ignored) {
                    continue;
                }
            }

            // Try to connect to the network
            if(WifiUtils.connectNetwork(context, networkId))
                return cur;
        }
        // Null is returned when every candidate was skipped, failed to add, or was refused by
        // connectNetwork.
        return null;
    }

    /**
     * wifiInfo must be non-null because its SSID is read without a check. Null is returned when
     * the repository cannot describe the network.
     */
    protected static ConnectionInfo createConnectionInfo(final Context context, WifiInfo wifiInfo) {
        WifiInfo2 item = WifiRepository.createWifiInfo(context, wifiInfo.getSSID(), wifiInfo.getBSSID());
        if(item == null)
            return null;

        // Update RSSI which is more exact
        item.level = wifiInfo.getRssi();
        // The live RSSI from WifiInfo replaces the scan level before the record is built.
        return buildConnectionInfo(context, item);
    }

    /**
     * Builds a fresh record from a scanned network and saves it as the current connection, as a
     * side effect. The record starts with the current total byte count, which setState later uses
     * as the baseline for usage. Any exception yields null and nothing is saved.
     */
    protected static ConnectionInfo buildConnectionInfo(final Context context, WifiInfo2 item) {
        if(item == null)
            return null;

        try {
            ConnectionInfo connInfo = new ConnectionInfo(DeviceUtils.wifiKey(context), item.ssid, item.bssid);
            connInfo.setRssi(item.level);
            connInfo.setCapabilities(item.getCapabilities());
            connInfo.setType(item.getType().getCode());
            connInfo.setTotalDataUsage( UsageTracker.getTotalBytes() );

            saveConnectionInfo(context, connInfo);
            return connInfo;
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Load the connection information from SharedPreferences
     */
    public static ConnectionInfo loadConnectionInfo(Context context) {
        // Returns null when the key is absent, the string is empty, or Gson cannot parse it, so
        // callers treat all three the same as "no connection".
        synchronized (lock) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("zennera.conn.pref", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("ConnectionInfo", null);
            if (json == null)
                return null;

            try {
                if (!json.isEmpty())
                    return new Gson().fromJson(json, ConnectionInfo.class);
            }
            catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Always marks the record Disconnected, which logs and broadcasts the change. Only below
     * Android 10 does it also tell the system to drop a WiFi link that is still up; on newer
     * versions only the record changes.
     */
    protected static void disconnect(Context context, ConnectionInfo connInfo) {
        synchronized (lock) {
            // Set the state Disconnected
            setState(context, connInfo, ConnectionState.Disconnected);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if(NetworkUtils.isWifiConnected(context)) {
                    WifiUtils.disconnect(context);
                }
            }
        }
    }

    /**
     * Removes the least-used suggestions, ties broken by oldest, when the stored count plus the
     * reserved count would exceed 80% of the platform limit. For example, with a limit of 50 the
     * capacity is 40. Then 38 stored plus 5 reserved gives a trim count of 3, so the loop below
     * takes up to 5 rows.
     */
    protected static int trimSuggestions(Context context, int reservedCount) {
        int removedCount = 0;
        WifiNetworkDao networkDao = new WifiNetworkDao(context);
        List<Bundle> networkList = networkDao.queryNetworks(null, "ORDER BY usage_count ASC , created_time ASC", null);

        final double capacity = ((double)WifiUtils.getMaxSuggestions(context)) * 0.8;
        final int trimCount = networkList.size() + reservedCount - ((int)capacity);
        if(trimCount > 0)
        {
            // Remove the least used suggestions
            List<WifiNetworkSuggestion> suggestions = new ArrayList<>();

            int trimmedCount = 0;
            List<Bundle> targetList = new ArrayList<>();
            for(Bundle item : networkList) {
                // At most reservedCount rows are taken, even when trimCount is larger.
                if(trimmedCount == reservedCount)
                    break;

                // Add to the removing list
                WifiNetworkSuggestion suggestion = null;
                final String ssid = item.getString("ssid");
                final String bssid = item.getString("bssid");
                final int wifiType = item.getInt("wifi_type");
                final int securityCode = item.getInt("wifi_auth_type");
                if(securityCode == SecurityType.Wpa2Eap.getCode()) {
                    // Removal here uses the SSID and security type with placeholder credentials,
                    // because the stored rows do not hold the real ones.
                    suggestion = NetworkUtils.createEapSuggestion(ssid, NetworkUtils.createEapConfig("*", "*", 0));
                }
                else if(securityCode == SecurityType.Wpa2Psk.getCode()) {
                    suggestion = NetworkUtils.createWpa2PskSuggestion(ssid, "*");
                }
                else if(securityCode == SecurityType.Wpa3Psk.getCode()) {
                    suggestion = NetworkUtils.createWpa3PskSuggestion(ssid, "*");
                }
                else if(securityCode == SecurityType.Wep.getCode()) {
                }
                else if(securityCode == SecurityType.Open.getCode()) {
                }
                // A WEP or Open row adds a null entry to the list and is still counted.
                suggestions.add(suggestion);
                ++trimmedCount;
                targetList.add(item);
            }

            if(suggestions.size() > 0)
            {
                removedCount = WifiUtils.removeSuggestions(context, suggestions);
                // The database rows are deleted only when removeSuggestions returns 0. Any other
                // value leaves them in place and is returned to the caller.
                if(removedCount == 0) {
                    // Delete networks from Db
                    for (Bundle netInfo : targetList) {
                        int idx = netInfo.getInt("idx");
                        networkDao.deleteNetwork(idx);
                    }
                }
            }
        }
        return removedCount;
    }

    /**
     * Save ConnectionInfo to SharedPreferences
     */
    protected static void saveConnectionInfo(Context context, ConnectionInfo connInfo) {
        // A null connInfo is written as a null string, so the next loadConnectionInfo returns
        // null.
        synchronized (lock) {
            try {
                String json = null;
                if(connInfo != null)
                    json = new Gson().toJson(connInfo);

                SharedPreferences sharedPreferences = context.getSharedPreferences("zennera.conn.pref", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("ConnectionInfo", json).apply();
            }
            catch(Exception ignored){
            }
        }
    }

    /**
     * Update the capabilities script
     * @param context
     * @param capabilities
     */
    protected static void updateCapabilities(Context context, ConnectionInfo connInfo, String capabilities) {
        // connInfo must be non-null. An empty capabilities string changes nothing and sends no
        // broadcast.
        if(capabilities == null || capabilities.isEmpty())
            return;

        connInfo.setCapabilities(capabilities);

        SecurityType securityType = NetworkUtils.getSecurityType(capabilities);
        // The type is derived from the security in the capabilities only while it is still None,
        // so a type already set is kept.
        if(connInfo.getType() == WifiType.None)
            connInfo.setType(WifiType.fromSecurity(securityType).getCode());

        // Save the WifiConnectionInfo into SharedPreference
        saveConnectionInfo(context, connInfo);

        // Send a message to inform the updating
        Intent intent = new Intent("com.zennera.wifi.connection.INFO_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * connInfo must be non-null. The new level is saved, and listeners are told through the same
     * INFO_CHANGED broadcast used by updateCapabilities.
     */
    public static void updateRssi(Context context, ConnectionInfo connInfo, int level) {
        connInfo.setRssi(level);

        // Save the WifiConnectionInfo into SharedPreference
        saveConnectionInfo(context, connInfo);

        // Send a message to inform the updating
        Intent intent = new Intent("com.zennera.wifi.connection.INFO_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Moves the record to a new state and saves it with a fresh RSSI and byte counter. It then
     * logs usage for the transition, broadcasts STATE_CHANGED and, on Android 10 and later, counts
     * a use of the network when it becomes Connected. The previous values are read before the
     * update because the usage figures are differences from them.
     */
    protected static void setState(Context context, ConnectionInfo connInfo, ConnectionState newState) {
        final ConnectionState prevStatus = connInfo.getStatus();
        final long prevStatusTime = connInfo.getStatusTime();
        final long prevTotalDataUsage = connInfo.getTotalDataUsage();
        final long nowTotalDataUsage = UsageTracker.getTotalBytes();

        // The status, RSSI, byte counter and save are done as one locked step, so a concurrent
        // load never sees a partly updated record.
        synchronized (lock) {
            // Update RSSI on every status changing
            try {
                WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);
                if(wifiInfo != null)
                    connInfo.setRssi(wifiInfo.getRssi());
            } catch (Exception ignored) { }

            // Set the new state
            connInfo.setStatus(newState.getCode());

            // Set the current total data usage
            connInfo.setTotalDataUsage( nowTotalDataUsage );

            // Save the WifiConnectionInfo into SharedPreference
            saveConnectionInfo(context, connInfo);
        }

        // Update Usage counters
        long statusTime = 0;
        long wifiDataUsage = 0;
        // The switch reads the status just set, so it is keyed on newState. Idle has no case and
        // produces no log.
        switch(connInfo.getStatus())
        {
            case Disconnected:
                if(prevStatus == ConnectionState.Connected) {
                    // This uses the status time read after setStatus minus the one read before, so
                    // only the time spent Connected is logged. For example, a total that rose from
                    // 1000 to 5000 bytes logs 4000 as WiFi usage.
                    statusTime = connInfo.getStatusTime() - prevStatusTime;
                    wifiDataUsage = nowTotalDataUsage - prevTotalDataUsage;
                }
                logUsage(context, connInfo, statusTime, nowTotalDataUsage, wifiDataUsage, 0);
                break;
            case Connecting:
            case Timeout:
            case AuthenticationError:
                logUsage(context, connInfo, 0, nowTotalDataUsage, 0, 0);
                break;
            case DNSChecking:
            case Connected:
                // A move from DNSChecking to Connected is not logged again. The bytes counted
                // since the previous state go in the last argument, which logUsage stores as
                // mobileDataUsage.
                if(prevStatus != ConnectionState.DNSChecking)
                    logUsage(context, connInfo, 0, nowTotalDataUsage, 0, nowTotalDataUsage - prevTotalDataUsage);
                break;
        }

        // Send a status changed message
        Intent intent = new Intent("com.zennera.wifi.connection.STATE_CHANGED");
        context.sendBroadcast(intent);

        if(connInfo.getStatus() == ConnectionState.Connected) {
            // Update the usage count of Database
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    WifiNetworkDao networkDao = new WifiNetworkDao(context);
                    networkDao.incrementUsage(connInfo.getSsid(), connInfo.getType().getCode());
                }
                catch(Exception ignored) { }
            }
        }
    }
}
