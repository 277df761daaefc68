/*
 * Passes AdFit banner callbacks to the owning BannerMediation. A click is logged. A failure tells
 * the manager to try the next waterfall entry. A load hands the banner view to the manager.
 */
package com.altelin.exelbid.lib.ads.mediation;

import com.kakao.adfit.ads.AdListener;
import com.altelin.exelbid.lib.utils.ExelLog;

class BannerAdListener implements AdListener {

    final BannerMediation owner;

    BannerAdListener(BannerMediation owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        ExelLog.e( "onAdClicked(ADFIT) :: " + owner.mediationInfo.getUnitId());
        owner.exLogging(MediationLogAction.CLICK);
    }

    @Override
    public void onAdFailed(int i) {
        // AdFit error codes
        String msg = "";
        // Known AdFit codes get a Korean description for the log. Any other code leaves msg empty,
        // so only the number shows.
        if (i == 202) {
            msg = "광고 요청에 실패한 경우 발생하는 에러 (보통 일시적인 네트워크 오류)";
        } else if (i == 301) {
            msg = "유효하지 않은 광고 응답을 수신한 경우 발생하는 에러";
        } else if (i == 302) {
            msg = "보여줄 광고가 없는 경우 발생하는 에러 (NO_AD)";
        } else if (i == 501) {
            msg = "광고 로딩에 실패한 경우 발생하는 에러";
        } else if (i == 601) {
            msg = "SDK 내부에서 발생한 에러";
        }

        ExelLog.e( "onAdFailed(ADFIT) :: " + owner.mediationInfo.getUnitId() + " MSG :: " + msg + "(" + i + ")");
        // The next entry is started before the FAIL log is sent, but that log still uses this
        // owner's own info.
        owner.manager.onLoadFail();
        owner.exLogging(MediationLogAction.FAIL);
    }

    @Override
    public void onAdLoaded() {
        ExelLog.e( "onAdLoaded(ADFIT) :: " + owner.mediationInfo.getUnitId());
        owner.manager.onLoadSuccess(owner.mediationInfo, owner.bannerView);
        owner.exLogging(MediationLogAction.RES);
    }
}
