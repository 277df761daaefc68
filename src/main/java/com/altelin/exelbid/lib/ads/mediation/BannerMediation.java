/*
 * Runs one banner attempt with an AdFit BannerAdView, which MediationManager creates fresh for
 * each waterfall entry. request() points the view at the entry's unit id, attaches a
 * BannerAdListener, starts loading and logs REQ. Pause, resume and destroy are passed on to the
 * view.
 */
package com.altelin.exelbid.lib.ads.mediation;

import android.content.Context;

import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class BannerMediation extends AbstractMediation {

    BannerAdView bannerView;
    AdListener adListener;
    final String bannerClassName = "com.kakao.adfit.ads.ba.BannerAdView";

    public BannerMediation(Context context, MediationInfo mediationInfo, MediationManager manager) {
        super(context, mediationInfo, manager);

        bannerView = new BannerAdView(context);
        // The listener keeps a reference to this object so its callbacks can reach the info, the
        // manager and bannerView.
        adListener = new BannerAdListener(this);
    }

    @Override
    public void onDestroy() {
        if (bannerView != null)
            bannerView.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (bannerView != null)
            bannerView.resume();

        super.onResume();
    }


    public void request() {
        String unitId = mediationInfo.getUnitId();
        if (bannerView != null) {
            bannerView.setClientId(unitId);
            bannerView.setAdListener(adListener);
            bannerView.loadAd();
            // REQ is logged as soon as loadAd starts, before any result arrives.
            exLogging(MediationLogAction.REQ);
        }
    }
}
