/*
 * Reacts to a tap on a VAST web view by broadcasting a click, sending the ad's click trackers and
 * then letting the ad handle the click.
 */
package com.altelin.exelbid.vast;

import android.content.Context;

import com.altelin.exelbid.internal.tracking.request.TrackingRequest;

class ClickThroughHandler implements VastWebView.VastWebViewClickListener {
    final VastAdPresenter owner;
    final VastClickableAd vastAd;
    final Context context;

    ClickThroughHandler(VastAdPresenter owner,
                        VastClickableAd vastAd,
                        Context context) {
        this.owner = owner;
        this.vastAd = vastAd;
        this.context = context;
    }

    @Override
    public void onVastWebViewClick() {
        owner.broadcast("com.altelin.exelbid.interstitial.click");
        // Click trackers receive the presenter's stored video duration as the position, not the
        // current playback position.
        TrackingRequest.VastTrackingRequest(vastAd.getClickTrackers(), null, owner.videoDuration, null, context);
        vastAd.handleClick(context, 1, null, owner.vastVideoConfig.getDspCreativeId());
    }
}
