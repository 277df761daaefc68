package com.eltetec.offerwall.common.error;

import android.content.Context;
import android.text.TextUtils;

import com.eltetec.offerwall.common.util.ResourceUtils;
import com.eltetec.offerwall.utils.loader.OfferwallLoader;

/**
 * Turns a loader error into the text shown to the user: the server's message with its code, or the
 * network error text when the server was not reached.
 */
public class ErrorMessageFormatter {
    private final Context context;

    public ErrorMessageFormatter(Context context) {
        this.context = context;
    }

    public String format(int errorCode, String msg) {
        if (errorCode == OfferwallLoader.ERROR_NETWORK) {
            return ResourceUtils.getString(context, "eltetec_network_error");
        }
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return msg + " (" + errorCode + ")";
    }
}
