/*
 * Wraps android.util.Log at warn, info and debug levels, putting a fixed prefix before each
 * message so SDK lines stand out under the caller's tag.
 */
package com.eltetec.offerwall.common.log;

import android.util.Log;

public class Logger {
    private static final String PREFIX = "[Eltetec] ";

    public static void warn(String tag, String msg) {
        Log.w(tag, PREFIX + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, PREFIX + msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, PREFIX + msg);
    }
}
