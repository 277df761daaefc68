// Stands in for AdPie's banner AdView (ad SDK not rebuilt): loads a placeholder "AD" banner.
package com.gomfactory.adpie.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public interface AdListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();
    }

    /** Set by tests: while true, every load fails with error code 100 (no fill). */
    public static boolean failLoads = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String slotId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Unlike the real SDK, this never makes a network request: one main-looper turn later it shows
     * a local "AD" view or reports error 100.
     */
    public void load() {
        final boolean fail = failLoads || slotId == null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (adListener != null)
                        adListener.onAdFailedToLoad(100);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("AD");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(33, 150, 243));
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null)
                            adListener.onAdClicked();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
