// Stands in for Kakao AdFit's AdListener (ad SDK not rebuilt).
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
