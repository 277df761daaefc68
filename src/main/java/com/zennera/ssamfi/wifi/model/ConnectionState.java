/*
 * Connection states with fixed integer codes. Code 6 is unused, and fromCode maps any unknown
 * code, such as 6, to Idle.
 */
package com.zennera.ssamfi.wifi.model;

public enum ConnectionState {
    Idle(0),
    Connecting(1),
    Connected(2),
    Disconnected(3),
    AuthenticationError(4),
    Timeout(5),

    DNSChecking(7)
    ;

    int code = 0;

    ConnectionState(int code) {
        this.code = code;
    }

    public static ConnectionState fromCode(int code) {
        for (ConnectionState connectionStatus : ConnectionState.values()) {
            if (connectionStatus.getCode() == code)
                return connectionStatus;
        }

        return ConnectionState.Idle;
    }

    public int getCode() {
        return this.code;
    }
}
