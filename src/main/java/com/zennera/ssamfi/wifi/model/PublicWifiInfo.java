/*
 * Wi-Fi entry backed by a matched public-network format; its type is fixed to Public at
 * construction, and setting capabilities never changes it.
 */
package com.zennera.ssamfi.wifi.model;

import com.zennera.ssamfi.wifi.gson.PublicWifiFormat;

public class PublicWifiInfo extends WifiInfo2 {

    private PublicWifiFormat format = null;

    public PublicWifiInfo(PublicWifiFormat format) {
        super.type = WifiType.Public;
        this.format = format;
    }

    /**
     * Returns the EAP identity from the format's auth section, or null when there is no format or
     * no auth section; getAuthPassword follows the same null rules.
     */
    public String getAuthName() {
        if (format != null) {
            PublicWifiFormat.Auth auth = format.getAuth();
            if (auth != null)
                return auth.getEapId();

        }

        return null;
    }

    public PublicWifiFormat getFormat() {
        return this.format;
    }

    public String getAuthPassword() {
        if (format != null) {
            PublicWifiFormat.Auth auth = format.getAuth();
            if (auth != null)
                return auth.getPassword();
        }

        return null;
    }

    public boolean hasFormat() {
        if (this.format != null)
            return true;

        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
