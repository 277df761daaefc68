/*
 * Wi-Fi statuses with integer codes, stored in the wifi_status key of scan-result rows; fromCode
 * maps any unknown code to None.
 */
package com.zennera.ssamfi.wifi.model;

public enum WifiStatus {
    None(0),
    Enabled(1),
    AuthenticationError(2),
    Disabled(3),
    FakeDNS(4),
    BadLevel(5),
    BadQuality(6),
    Phishing(7)
    ;

    int code = 0;

    WifiStatus(int code) {
        this.code = code;
    }

    public static WifiStatus fromCode(int code) {
        for (WifiStatus wifiStatus : WifiStatus.values()) {
            if (wifiStatus.getCode() == code)
                return wifiStatus;
        }

        return WifiStatus.None;
    }

    public int getCode() {
        return this.code;
    }

}
