/*
 * Lists the connection states the app tracks, including authentication, DNS-check and timeout
 * outcomes.
 */
package com.zennera.ssamfi.config;

public enum ConnectionState {
	Idle,
	Disconnecting,
	Disconnected,
	Connecting,
	AuthenticationError,
	DNSChecking,
	Connected,
	Timeout,
	RequestAdd,
	AuthenticationErrorRequestAdd
}
