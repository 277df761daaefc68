// Stands in for Kakao AdFit's AdFitNativeAdBinder (ad SDK not rebuilt): binds a placeholder "AD" into the layout.
package com.kakao.adfit.ads.na;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdFitNativeAdBinder {

    private TextView adView;

    /**
     * Adds a local "AD" label to the container instead of binding served ad content.
     */
    public void bind(AdFitNativeAdLayout layout) {
        unbind();
        ViewGroup container = (ViewGroup) layout.getContainerView();
        adView = new TextView(container.getContext());
        adView.setText("AD");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(255, 205, 0));
        adView.setGravity(Gravity.CENTER);
        container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void unbind() {
        if (adView != null && adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
    }
}
