/*
 * Builds a form-encoded POST of the app's package name and one stack trace, sends it to the crash
 * report address from PushIdHelper and only logs the outcome. Every failure, from encoding to the
 * response, is caught and logged, so execute never throws and tells the caller nothing about
 * success.
 */
package com.altelin.exelbid.core.net.report;

import android.content.Context;

import com.altelin.exelbid.internal.config.PushIdHelper;
import com.altelin.exelbid.lib.utils.ExelLog;
import com.altelin.exelbid.network.NetworkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Uploads one stored stack trace. Runs on the caller's thread, which is TraceSubmitThread.
 */
public class CrashReportTask {

    public static void execute(Context context, String trace) {
        HttpURLConnection conn = null;
        try {
            // Both values are URL-encoded, so an ampersand or equals sign inside the trace stays
            // within the trace field.
            String body = "package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&trace=" + URLEncoder.encode(trace, "UTF-8");
            conn = NetworkUtils.getHttpUrlConnection(PushIdHelper.getCrashReportUrl());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            ExelLog.d("CrashReportTask", "response : " + conn.getResponseCode());
        } catch (Exception e) {
            ExelLog.e("CrashReportTask", "send failed : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
