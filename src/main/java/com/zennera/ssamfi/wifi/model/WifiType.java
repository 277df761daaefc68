/*
 * Wi-Fi categories with integer codes, stored as wifi_type and used to look up scan-result rows.
 */
package com.zennera.ssamfi.wifi.model;

import com.zennera.ssamfi.helper.SecurityType;

public enum WifiType {
    None(0),
    Unlocked(1),
    Locked(2),
    Public(3)
    ;

    int code = 0;

    WifiType(int code) {
        this.code = code;
    }

    public static WifiType fromCode(int code) {
        for (WifiType wifiType : WifiType.values()) {
            if (wifiType.getCode() == code)
                return wifiType;
        }

        return WifiType.None;
    }

    /**
     * Open maps to Unlocked, and WEP, WPA2-PSK, WPA3-PSK and WPA2-EAP map to Locked. Any other
     * security type, None included, gives None, and the repository groups such entries under
     * WifiType.None.
     */
    public static WifiType fromSecurity(SecurityType security) {
        if (security == SecurityType.Open)
            return WifiType.Unlocked;

        if (security == SecurityType.Wep || security == SecurityType.Wpa2Psk ||
                security == SecurityType.Wpa3Psk || security == SecurityType.Wpa2Eap)
            return WifiType.Locked;

        return WifiType.None;
    }

    public int getCode() {
        return this.code;
    }
}
