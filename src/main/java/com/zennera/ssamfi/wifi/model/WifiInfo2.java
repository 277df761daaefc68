/*
 * Base Wi-Fi entry holding SSID, BSSID, signal level, capabilities and status, with security
 * derived from capabilities and a type that subclasses set. Until filled in, the level is -100,
 * the type and security are None and the status is Enabled.
 */
package com.zennera.ssamfi.wifi.model;

import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.SecurityType;

import java.util.Comparator;

public class WifiInfo2 {

    public String ssid = "";
    public String bssid = "";
    public int level = -100;
    protected String capabilities = "";
    protected WifiType type = WifiType.None;
    protected SecurityType security = SecurityType.None;
    public WifiStatus status = WifiStatus.Enabled;

    public String getCapabilities() {
        return capabilities;
    }

    public SecurityType getSecurity() {
        return security;
    }

    public WifiType getType() {
        return type;
    }

    /**
     * Security is re-derived on every call, so the two fields stay consistent; an override must
     * call this first before reading getSecurity.
     */
    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
        this.security = NetworkUtils.getSecurityType(capabilities);
    }

    // sorts by signal level, strongest first
    public static final Comparator<WifiInfo2> levelComparator = new Comparator<WifiInfo2>() {
        @Override
        public int compare(WifiInfo2 left, WifiInfo2 right) {
            int leftLevel = left.level;
            int rightLevel = right.level;
            // Example: levels -40 and -70 give -1, which puts -40 first.
            if (leftLevel > rightLevel)
                return -1;
            else if (leftLevel < rightLevel)
                return 1;
            else
                return 0;
        }
    };

    @Override
    public String toString() {
        return super.toString();
    }
}
