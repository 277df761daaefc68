package com.altelin.exelbid.core.common;

/**
 * Paths shared by the crash reporter and its handler. CrashReporter.register sets TRACE_PATH.
 */
public class PushIdHelper {
    public static String TRACE_PATH;
}
