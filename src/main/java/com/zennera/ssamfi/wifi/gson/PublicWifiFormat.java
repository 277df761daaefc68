/*
 * Gson model describing how to recognise and join a public Wi-Fi network: a connect type, a
 * compare rule with its value, and optional EAP credentials. The int fields hold what the JSON
 * carries, and the getters map them to enums, each falling back to a default when a code is not
 * listed.
 */
package com.zennera.ssamfi.wifi.gson;

import com.google.gson.annotations.SerializedName;

public class PublicWifiFormat {
    /**
     * Codes are 0, 1 and 100, matched by the int value, not by ordinal.
     */
    public enum ConnectType {
        None(0),
        SecureEap(1),
        DebugWpa2Psk(100);

        int value;

        ConnectType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; an unlisted code such as 5 returns None.
         */
        public static ConnectType fromValue(int value) {
            for (ConnectType type : ConnectType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return None;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CompareType {
        Equals(0),
        ContainsIgnoreCase(1),
        Contains(2);

        int value;

        CompareType(int value) {
            this.value = value;
        }

        /**
         * An unlisted code such as 7 returns Equals, so an unknown rule becomes an exact match.
         */
        public static CompareType fromValue(int value) {
            for (CompareType type : CompareType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return Equals;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Credentials read from the "auth" object; both fields default to empty strings when their
     * keys are absent.
     */
    public static class Auth {
        @SerializedName("eap_id")
        private String _eapId = "";
        @SerializedName("password")
        private String _password = "";

        public Auth() {
        }

        public String getEapId() {
            return _eapId;
        }

        public String getPassword() {
            return _password;
        }

        public Auth setEapId(String eapId) {
            _eapId = eapId;
            return this;
        }

        public Auth setPassword(String password) {
            _password = password;
            return this;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    @SerializedName("connect_type")
    private int _connectType = 0;
    @SerializedName("compare_type")
    private int _compareType = 0;
    @SerializedName("compare_value")
    private String _compareValue = "";
    /**
     * Stays null when the JSON has no auth object, so getAuth can return null.
     */
    @SerializedName( "auth")
    private Auth _auth = null;

    public PublicWifiFormat() {
    }

    public Auth getAuth() {
        return _auth;
    }

    /**
     * Converted on each read from the raw int, e.g. setCompareType(2) then getCompareType() gives
     * Contains.
     */
    public CompareType getCompareType() {
        return CompareType.fromValue(_compareType);
    }

    public String getCompareValue() {
        return _compareValue;
    }

    public ConnectType getConnectType() {
        return ConnectType.fromValue(_connectType);
    }

    public PublicWifiFormat setAuth(Auth auth) {
        _auth = auth;
        return this;
    }

    public PublicWifiFormat setCompareType(int compareType) {
        _compareType = compareType;
        return this;
    }

    public PublicWifiFormat setCompareValue(String compareValue) {
        _compareValue = compareValue;
        return this;
    }

    public PublicWifiFormat setConnectType(int connectType) {
        _connectType = connectType;
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
