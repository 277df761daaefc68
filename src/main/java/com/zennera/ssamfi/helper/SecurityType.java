package com.zennera.ssamfi.helper;

/**
 * These codes are stored as "wifi_auth_type" (add_networks, default 0 = None). Renumbering them
 * breaks matching against rows already stored.
 */
public enum SecurityType {
    None(0),
    Open(1),
    Wep(2),
    Wpa2Psk(3),
    Wpa3Psk(4),
    Wpa2Eap(5)
    ;

    int code = 0;

    SecurityType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
