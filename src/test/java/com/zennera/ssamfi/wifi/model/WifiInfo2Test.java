/*
 * Checks how WifiInfo2 maps a scan capabilities string to a SecurityType and how WifiType groups
 * those types: "[ESS]" alone is Unlocked, a WPA2 key is Locked, and an empty string is None.
 */
package com.zennera.ssamfi.wifi.model;

import static org.junit.Assert.assertEquals;

import com.zennera.ssamfi.helper.SecurityType;

import org.junit.Test;

public class WifiInfo2Test {

    private static WifiInfo2 scanned(String capabilities) {
        WifiInfo2 info = new WifiInfo2();
        info.setCapabilities(capabilities);
        return info;
    }

    @Test
    public void capabilitiesGiveSecurityAndGroup() {
        // A WPA2 entry next to an RSN one still reads as Wpa2Psk.
        assertEquals(SecurityType.Wpa2Psk, scanned("[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]").getSecurity());
        assertEquals(SecurityType.Wpa3Psk, scanned("[RSN-SAE-CCMP][ESS]").getSecurity());
        assertEquals(SecurityType.Wpa2Eap, scanned("[WPA2-EAP-CCMP][ESS]").getSecurity());
        assertEquals(SecurityType.Wep, scanned("[WEP][ESS]").getSecurity());
        assertEquals(WifiType.Unlocked, WifiType.fromSecurity(scanned("[ESS]").getSecurity()));
        assertEquals(WifiType.Locked, WifiType.fromSecurity(scanned("[WPA2-PSK-CCMP][ESS]").getSecurity()));
        assertEquals(WifiType.None, WifiType.fromSecurity(scanned("").getSecurity()));
    }
}
