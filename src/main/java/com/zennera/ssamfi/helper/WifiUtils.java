package com.zennera.ssamfi.helper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiManager calls used across the app.
 */
public class WifiUtils
{
    private static WifiManager getWifiManager(Context context)
    {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getConnectionInfo(Context context)
    {
        return getWifiManager(context).getConnectionInfo();
    }

    public static boolean startScan(Context context)
    {
        return getWifiManager(context).startScan();
    }

    /**
     * A scan can run while Wi-Fi is on, or off with "scanning always available".
     */
    public static boolean isScanAvailable(Context context)
    {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager.isWifiEnabled() || wifiManager.isScanAlwaysAvailable();
    }

    public static List<ScanResult> getScanResults(Context context)
    {
        return getWifiManager(context).getScanResults();
    }

    public static int getWifiState(Context context)
    {
        return getWifiManager(context).getWifiState();
    }

    public static void setWifiEnabled(Context context, boolean enabled)
    {
        getWifiManager(context).setWifiEnabled(enabled);
    }

    /**
     * 0 (weakest) to 3.
     */
    public static int getSignalLevel(int rssi)
    {
        return WifiManager.calculateSignalLevel(rssi, 4);
    }

    /**
     * Returns the WifiManager status code; 0 is STATUS_NETWORK_SUGGESTIONS_SUCCESS. Null entries
     * (suggestions that could not be made) are left out; with none left nothing is added.
     */
    public static int addSuggestions(Context context, List<WifiNetworkSuggestion> suggestions)
    {
        List<WifiNetworkSuggestion> made = withoutNulls(suggestions);
        if (made.isEmpty())
            return WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_INVALID;
        return getWifiManager(context).addNetworkSuggestions(made);
    }

    /**
     * Null entries are left out; with none left nothing is removed (an empty list would remove
     * all of the app's suggestions).
     */
    public static int removeSuggestions(Context context, List<WifiNetworkSuggestion> suggestions)
    {
        List<WifiNetworkSuggestion> made = withoutNulls(suggestions);
        if (made.isEmpty())
            return WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID;
        return getWifiManager(context).removeNetworkSuggestions(made);
    }

    private static List<WifiNetworkSuggestion> withoutNulls(List<WifiNetworkSuggestion> suggestions)
    {
        List<WifiNetworkSuggestion> made = new ArrayList<>();
        for (WifiNetworkSuggestion suggestion : suggestions)
            if (suggestion != null)
                made.add(suggestion);
        return made;
    }

    public static int getMaxSuggestions(Context context)
    {
        return getWifiManager(context).getMaxNumberOfNetworkSuggestionsPerApp();
    }

    /**
     * The id of the stored configuration with this SSID and security, -1 when none.
     */
    public static int findNetworkId(Context context, String ssid, SecurityType securityType)
    {
        List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
        if (configs == null)
            return -1;
        for (WifiConfiguration config : configs) {
            if (NetworkUtils.isSameSsid(config.SSID, ssid) && getSecurityType(config) == getKeyType(securityType))
                return config.networkId;
        }
        return -1;
    }

    /**
     * A configuration is outdated when it is gone or the system has disabled it (for example
     * after failed authentications); it is then added afresh.
     */
    public static boolean isConfigOutdated(Context context, int networkId)
    {
        List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
        if (configs == null)
            return true;
        for (WifiConfiguration config : configs) {
            if (config.networkId == networkId)
                return config.status == WifiConfiguration.Status.DISABLED;
        }
        return true;
    }

    /**
     * Returns the new network id, -1 on failure.
     */
    public static int addNetwork(Context context, WifiConfiguration config)
    {
        return getWifiManager(context).addNetwork(config);
    }

    public static boolean connectNetwork(Context context, int networkId)
    {
        return getWifiManager(context).enableNetwork(networkId, true);
    }

    public static void disconnect(Context context)
    {
        getWifiManager(context).disconnect();
    }

    // Stored configurations keep only the key management, so PSK covers WPA2 and WPA3 PSK.
    private static SecurityType getKeyType(SecurityType securityType)
    {
        return securityType == SecurityType.Wpa3Psk ? SecurityType.Wpa2Psk : securityType;
    }

    private static SecurityType getSecurityType(WifiConfiguration config)
    {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
            return SecurityType.Wpa2Eap;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            return SecurityType.Wpa2Psk;
        if (config.wepKeys[0] != null)
            return SecurityType.Wep;
        return SecurityType.Open;
    }
}
