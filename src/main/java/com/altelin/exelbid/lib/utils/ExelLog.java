/*
 * Logs every message under the single tag ExelBid with the caller's tag in front of the text:
 * d("X", "y") logs "X : y".
 */
package com.altelin.exelbid.lib.utils;

import android.util.Log;

public class ExelLog {
    private static final String TAG = "ExelBid";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " : " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " : " + msg);
    }
}
