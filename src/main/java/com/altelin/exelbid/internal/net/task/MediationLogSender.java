/*
 * Fires one request at a URL on a new thread and logs the response code or the exception,
 * returning nothing to the caller; TrackingRequest uses it for every tracking URL.
 */
package com.altelin.exelbid.internal.net.task;

import android.content.Context;

import com.altelin.exelbid.lib.utils.ExelLog;
import com.altelin.exelbid.network.NetworkUtils;

import java.net.HttpURLConnection;

/**
 * Sends one mediation log GET in the background; the result is only logged.
 */
public class MediationLogSender {

    public static void execute(Context context, final String url) {
        // Each call starts its own thread with no pool, so firing ten trackers starts ten threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = NetworkUtils.getHttpUrlConnection(url);
                    ExelLog.d("MediationLogSender", url + " : " + conn.getResponseCode());
                } catch (Exception e) {
                    ExelLog.e("MediationLogSender", "send failed : " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
