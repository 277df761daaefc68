// Stands in for Kakao AdFit's BannerAdView (ad SDK not rebuilt): loads a placeholder "AD" banner.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {

    /** Set by tests: while true, every load fails with 302 (no ad). */
    public static boolean failLoads = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String clientId;
    private AdListener adListener;
    private boolean paused = false;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Unlike the real SDK, this never makes a network request: one main-looper turn later it shows
     * a local "AD" view or reports error 302.
     */
    public void loadAd() {
        final boolean fail = failLoads || clientId == null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (adListener != null)
                        adListener.onAdFailed(302);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("AD");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(255, 205, 0));
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null && !paused)
                            adListener.onAdClicked();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
