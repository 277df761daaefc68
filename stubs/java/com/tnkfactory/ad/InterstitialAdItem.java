// Stands in for TNK's InterstitialAdItem (ad SDK not rebuilt): shows a placeholder "AD" full-screen dialog.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InterstitialAdItem extends AdItem {

    public InterstitialAdItem(Activity activity, String placementId) {
        super(activity, placementId);
    }

    public void show() {
        if (!isLoaded() || activity.isFinishing())
            return;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(255, 87, 34));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(InterstitialAdItem.this);
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null)
                    listener.onClose(InterstitialAdItem.this, 0);
            }
        });
        dialog.show();
        if (listener != null)
            listener.onShow(this);
    }
}
