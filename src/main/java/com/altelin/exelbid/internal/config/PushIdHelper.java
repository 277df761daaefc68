/*
 * Builds each SDK endpoint by appending a fixed path to SERVER_URL, so changing that one constant
 * moves both.
 */
package com.altelin.exelbid.internal.config;

/**
 * Server addresses of the SDK.
 */
public class PushIdHelper {
    private static final String SERVER_URL = "https://ad.exelbid.example";

    public static String getMediationUrl() {
        return SERVER_URL + "/mediation/log";
    }

    public static String getCrashReportUrl() {
        return SERVER_URL + "/crash/report";
    }
}
