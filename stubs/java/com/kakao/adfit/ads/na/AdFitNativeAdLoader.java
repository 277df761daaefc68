// Stands in for Kakao AdFit's AdFitNativeAdLoader (ad SDK not rebuilt): every load yields a placeholder ad.
package com.kakao.adfit.ads.na;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdFitNativeAdLoader {

    public interface AdLoadListener {
        void onAdLoaded(AdFitNativeAdBinder binder);

        void onAdLoadError(int errorCode);
    }

    /** Set by tests: while true, every load fails with 302 (no ad). */
    public static boolean failLoads = false;

    private final String unitId;

    private AdFitNativeAdLoader(String unitId) {
        this.unitId = unitId;
    }

    public static AdFitNativeAdLoader create(Context context, String unitId) {
        return new AdFitNativeAdLoader(unitId);
    }

    public void loadAd(AdFitNativeAdRequest request, final AdLoadListener listener) {
        final boolean fail = failLoads || unitId == null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail)
                    listener.onAdLoadError(302);
                else
                    listener.onAdLoaded(new AdFitNativeAdBinder());
            }
        });
    }
}
