/*
 * Wraps a ProgressDialog that shows a loading message from the app's resources and cannot be
 * cancelled by the user.
 */
package com.eltetec.offerwall.common.dialog.progress;

import android.app.ProgressDialog;
import android.content.Context;

import com.eltetec.offerwall.common.util.ResourceUtils;

/**
 * A spinner shown while the offerwall waits for its server.
 */
public class ProgressHelper {
    private final ProgressDialog dialog;

    public ProgressHelper(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(ResourceUtils.getString(context, "eltetec_loading"));
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Guarded so calling dismiss before show, or twice, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
