// Stands in for the ExelBid SDK's ExelBidAdView banner (ad service not rebuilt): loads a placeholder "AD" banner.
package com.altelin.exelbid;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.OnBannerAdListener;

public class ExelBidAdView extends FrameLayout {

    /** Set by tests: while true, every load fails with ExelBidError.NO_FILL. */
    public static boolean failLoads = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private boolean autoRefresh = true;
    private OnBannerAdListener adListener;

    public ExelBidAdView(Context context) {
        super(context);
    }

    public ExelBidAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAutoreflashDisable() {
        autoRefresh = false;
    }

    public void setAdListener(OnBannerAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        final boolean fail = failLoads || adUnitId == null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (adListener != null)
                        adListener.onAdFailed(ExelBidError.NO_FILL);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("AD");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0, 150, 136));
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
