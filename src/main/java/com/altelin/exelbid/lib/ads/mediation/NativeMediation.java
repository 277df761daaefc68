/*
 * Runs native ad attempts with the AdFit native SDK. MediationManager creates one instance per
 * binder registration and reuses it across entries. addObject keeps the layout and icon position,
 * setMediationInfo creates a loader for the entry's unit id, request() loads through
 * NativeAdLoadListener, and show() binds the loaded ad into the layout and makes it visible. After
 * onDestroy, request() does nothing until a new info is set.
 */
package com.altelin.exelbid.lib.ads.mediation;

import android.content.Context;
import android.view.View;

import com.kakao.adfit.ads.na.AdFitAdInfoIconPosition;
import com.kakao.adfit.ads.na.AdFitNativeAdBinder;
import com.kakao.adfit.ads.na.AdFitNativeAdLayout;
import com.kakao.adfit.ads.na.AdFitNativeAdLoader;
import com.kakao.adfit.ads.na.AdFitNativeAdRequest;

public class NativeMediation extends AbstractMediation {

    AdFitNativeAdLoader loader;
    AdFitNativeAdBinder binder;
    AdFitNativeAdLayout layout;
    AdFitAdInfoIconPosition iconPosition;

    /**
     * Leaves loader null until setMediationInfo runs, so request() does nothing before then.
     */
    public NativeMediation(Context context, MediationManager manager) {
        super(context, manager);
    }

    public NativeMediation(Context context, MediationInfo mediationInfo, MediationManager manager) {
        super(context, mediationInfo, manager);

        String unitId = this.mediationInfo.getUnitId();
        loader = AdFitNativeAdLoader.create(this.context, unitId);
    }


    @Override
    protected void setMediationInfo(MediationInfo mediationInfo) {
        super.setMediationInfo(mediationInfo);

        String unitId = this.mediationInfo.getUnitId();
        loader = AdFitNativeAdLoader.create(this.context, unitId);
    }

    @Override
    public void addObject(Object... objects) {
        // objects must hold at least one element or the indexing throws. A first element of
        // another type leaves layout unchanged.
        if (objects[0] instanceof AdFitNativeAdLayout)
            layout = (AdFitNativeAdLayout)objects[0];

        if (objects.length > 1) {
            if (objects[1] instanceof AdFitAdInfoIconPosition)
                iconPosition = (AdFitAdInfoIconPosition) objects[1];
        }
    }

    @Override
    public void onDestroy() {
        if (binder != null) {
            binder.unbind();
            binder = null;
        }

        if (loader != null) {
            loader = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void request() {
        if (loader != null) {
            AdFitNativeAdRequest request = new AdFitNativeAdRequest.Builder().setAdInfoIconPosition(iconPosition).build();
            loader.loadAd(request, new NativeAdLoadListener(this));
            exLogging(MediationLogAction.REQ);
        }
    }

    @Override
    public void show() {
        // Does nothing until a load has succeeded and a layout has been supplied.
        if (binder != null && layout != null) {
            binder.bind(layout);
            layout.getContainerView().setVisibility(View.VISIBLE);
        }
    }
}
