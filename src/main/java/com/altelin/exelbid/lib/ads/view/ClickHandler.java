/*
 * Wraps one landing URL and opens it with an ACTION_VIEW intent; if starting the activity fails,
 * the error is logged instead of thrown.
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altelin.exelbid.lib.utils.ExelLog;

/**
 * Opens an ad's landing URL in the app that handles it.
 */
public class ClickHandler {
    private final String url;

    public ClickHandler(String url) {
        this.url = url;
    }

    public void processClick(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when context is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ExelLog.e("ClickHandler", "cannot open " + url + " : " + e);
        }
    }
}
