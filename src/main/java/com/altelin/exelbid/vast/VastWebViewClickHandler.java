/*
 * Handles a tap on a VAST web view by sending the settings' click trackers with the current
 * position and media file URL, then opening the click-through.
 */
package com.altelin.exelbid.vast;

import android.content.Context;

import com.altelin.exelbid.internal.tracking.request.TrackingRequest;

class VastWebViewClickHandler implements VastWebView.VastWebViewClickListener {
    final VastAdPresenter owner;
    final VastVideoSettings config;
    final Context context;

    VastWebViewClickHandler(VastAdPresenter owner,
                            VastVideoSettings config,
                            Context context) {
        this.owner = owner;
        this.config = config;
        this.context = context;
    }

    @Override
    public void onVastWebViewClick() {
        TrackingRequest.VastTrackingRequest(
                config.getClickTrackers(),  null, owner.getCurrentPosition(),
                owner.getMediaFileUrl(), context);
        // Null is passed because a tap carries no navigation URL to resolve against.
        config.processClickThrough(owner.getContext(), null, owner.vastVideoConfig.getDspCreativeId());
    }
}
