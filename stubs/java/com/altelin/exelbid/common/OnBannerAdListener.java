// Stands in for the ExelBid SDK's OnBannerAdListener (ad service not rebuilt).
package com.altelin.exelbid.common;

public interface OnBannerAdListener {

    void onAdLoaded();

    void onAdFailed(ExelBidError error);

    void onAdClicked();
}
