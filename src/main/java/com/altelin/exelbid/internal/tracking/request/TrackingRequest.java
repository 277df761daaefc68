/*
 * Expands the VAST macros in each tracker's URL and hands every resulting URL to
 * MediationLogSender, so each goes out on its own background thread. Trackers with empty or null
 * content are skipped, and a null list sends nothing.
 */
package com.altelin.exelbid.internal.tracking.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.exelbid.internal.net.task.MediationLogSender;
import com.altelin.exelbid.vast.VastErrorCode;
import com.altelin.exelbid.vast.VastTracker;

import java.util.List;
import java.util.Locale;

/**
 * Fires VAST tracking URLs after filling their macros.
 */
public class TrackingRequest {

    public static void VastTrackingRequest(List<VastTracker> trackers, VastErrorCode errorCode, int contentPlayHead, String assetUri, Context context) {
        if (trackers == null) {
            return;
        }
        for (VastTracker tracker : trackers) {
            String url = tracker.getContent();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // All three macros are filled for every URL; a null assetUri leaves [ASSETURI] empty
            // rather than the text null.
            url = url.replace("[CONTENTPLAYHEAD]", formatPlayHead(contentPlayHead))
                    .replace("[ASSETURI]", assetUri == null ? "" : Uri.encode(assetUri))
                    .replace("[CACHEBUSTING]", String.valueOf(System.currentTimeMillis()));
            if (errorCode != null) {
                // Without an error code the [ERRORCODE] macro stays in the URL as literal text.
                url = url.replace("[ERRORCODE]", errorCode.getErrorCode());
            }
            MediationLogSender.execute(context, url);
        }
    }

    /**
     * HH:MM:SS.mmm as VAST wants it.
     */
    private static String formatPlayHead(int ms) {
        // Example: 3723004 ms gives 01:02:03.004, since /3600000 is 1 hour, /60000 % 60 is 2
        // minutes, /1000 % 60 is 3 seconds and % 1000 is 4 ms.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
