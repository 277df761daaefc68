/*
 * Shows a dialog that holds only a ProgressBar sized to wrap its content, styled by the loading
 * dialog theme.
 */
package com.zennera.ssamfi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zennera.wifi.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(final Context context) {

        super(context, R.style.Theme_SsamFi_LoadingDialog);

        final ProgressBar progress = new ProgressBar(context);
        setContentView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the dialog, sets whether it can be cancelled and shows it in one call, then returns
     * it so the caller can dismiss it when the work ends.
     */
    public static LoadingDialog showLoading(final Context context, final boolean cancelable) {

        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
