// Stands in for Kakao AdFit's AdFitNativeAdLayout (ad SDK not rebuilt).
package com.kakao.adfit.ads.na;

import android.view.View;

public class AdFitNativeAdLayout {

    private final AdFitNativeAdView containerView;

    public AdFitNativeAdLayout(AdFitNativeAdView containerView) {
        this.containerView = containerView;
    }

    public View getContainerView() {
        return containerView;
    }
}
