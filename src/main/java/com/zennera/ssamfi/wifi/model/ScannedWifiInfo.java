/*
 * Wi-Fi entry whose type is recomputed from its security type whenever capabilities are set.
 */
package com.zennera.ssamfi.wifi.model;

public class ScannedWifiInfo extends WifiInfo2 {

    @Override
    public void setCapabilities(String value) {
        super.setCapabilities(value);

        this.type = WifiType.fromSecurity(this.getSecurity());
    }

}
