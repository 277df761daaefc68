/*
 * Receives the result of an AdFit native ad load for its NativeMediation. An error advances the
 * waterfall through the manager. A loaded ad stores its binder on the owner so show() can bind it
 * later.
 */
package com.altelin.exelbid.lib.ads.mediation;

import com.kakao.adfit.ads.na.AdFitNativeAdBinder;
import com.kakao.adfit.ads.na.AdFitNativeAdLoader;
import com.altelin.exelbid.lib.utils.ExelLog;

class NativeAdLoadListener implements AdFitNativeAdLoader.AdLoadListener {

	final NativeMediation owner;

	NativeAdLoadListener(NativeMediation owner) {
		this.owner = owner;
	}

	@Override
	public void onAdLoadError(int i) {

		// AdFit error codes
		String msg = "";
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
		owner.manager.onLoadFail();
		owner.exLogging(MediationLogAction.FAIL);
	}

	@Override
	public void onAdLoaded(AdFitNativeAdBinder adFitNativeAdBinder) {
		// The owner drops its loader in onDestroy, so a result that arrives after destroy is
		// treated as a failure.
		if (owner.loader == null) {
			owner.manager.onLoadFail();
			return;
		}

		// Only one binder stays attached: the old one is unbound before it is replaced.
		if(owner.binder != null)
			owner.binder.unbind();

		owner.binder = adFitNativeAdBinder;

		ExelLog.e( "onAdLoaded(ADFIT) :: " + owner.mediationInfo.getUnitId());
		owner.manager.onLoadSuccess(owner.mediationInfo, null);
		owner.exLogging(MediationLogAction.RES);
	}
}
