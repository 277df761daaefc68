package com.zennera.ssamfi.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetworkUtils
{
    public static boolean isWifiEnabled(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The "Mobile data" switch of the system settings; on when it can't be read.
     */
    public static boolean isMobileDataEnabled(Context context)
    {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }

    /**
     * A monthly reset day applies only to a device with a mobile data line (a SIM is present).
     */
    public static boolean isResetDayEnabled(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Before Android 6 scan results need neither the location permission nor location services.
     */
    public static boolean isLocationNotRequired()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isLocationAvailable(Context context)
    {
        return PermissionHelper.hasLocationPermission(context) && CommonUtils.isLocationEnabled(context);
    }

    public static boolean canReadScanResults(Context context)
    {
        return isLocationNotRequired() || isLocationAvailable(context);
    }

    /**
     * From Android 10 an app can no longer switch Wi-Fi on, so the network status notification
     * (whose action does that) is not posted.
     */
    public static boolean isNotificationBlocked()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Compares SSIDs with their surrounding quotes (as WifiInfo gives them) removed. Null never
     * matches.
     */
    public static boolean isSameSsid(String ssid1, String ssid2)
    {
        if (ssid1 == null || ssid2 == null)
            return false;
        return CommonUtils.stripQuotes(ssid1).equals(CommonUtils.stripQuotes(ssid2));
    }

    /**
     * The mobile operator's name, "" without one.
     */
    public static String getNetworkName(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * From a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]". Empty or null is None
     * (unknown), a string with no security flags is Open.
     */
    public static SecurityType getSecurityType(String capabilities)
    {
        if (capabilities == null || capabilities.isEmpty())
            return SecurityType.None;
        if (capabilities.contains("EAP"))
            return SecurityType.Wpa2Eap;
        if (capabilities.contains("SAE"))
            return SecurityType.Wpa3Psk;
        if (capabilities.contains("PSK"))
            return SecurityType.Wpa2Psk;
        if (capabilities.contains("WEP"))
            return SecurityType.Wep;
        return SecurityType.Open;
    }

    /**
     * eapMethod is a WifiEnterpriseConfig.Eap value (0 = PEAP, whose inner method is MSCHAPv2).
     */
    public static WifiEnterpriseConfig createEapConfig(String identity, String password, int eapMethod)
    {
        WifiEnterpriseConfig config = new WifiEnterpriseConfig();
        config.setEapMethod(eapMethod);
        if (eapMethod == WifiEnterpriseConfig.Eap.PEAP)
            config.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
        config.setIdentity(identity);
        config.setPassword(password);
        return config;
    }

    /**
     * Null when the platform refuses the configuration (from Android 11 one with no CA and no
     * server domain).
     */
    public static WifiNetworkSuggestion createEapSuggestion(String ssid, WifiEnterpriseConfig config)
    {
        try {
            return new WifiNetworkSuggestion.Builder().setSsid(ssid).setWpa2EnterpriseConfig(config).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static WifiNetworkSuggestion createWpa2PskSuggestion(String ssid, String password)
    {
        return new WifiNetworkSuggestion.Builder().setSsid(ssid).setWpa2Passphrase(password).build();
    }

    public static WifiNetworkSuggestion createWpa3PskSuggestion(String ssid, String password)
    {
        return new WifiNetworkSuggestion.Builder().setSsid(ssid).setWpa3Passphrase(password).build();
    }

    /**
     * A configuration for WifiManager.addNetwork (below Android 10). bssid may be null.
     */
    public static WifiConfiguration createWifiConfiguration(SecurityType securityType, String ssid, String bssid, String password, String identity)
    {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (bssid != null)
            config.BSSID = bssid;

        if (securityType == SecurityType.Wpa2Eap) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.enterpriseConfig = createEapConfig(identity, password, WifiEnterpriseConfig.Eap.PEAP);
        } else if (securityType == SecurityType.Wpa2Psk || securityType == SecurityType.Wpa3Psk) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else if (securityType == SecurityType.Wep) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
