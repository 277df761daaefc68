/*
 * Turns a released tap on the video into a click when the presenter allows clicks: it marks the ad
 * as closing, broadcasts the click and hands it to the config.
 */
package com.altelin.exelbid.vast;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

class InterstitialTouchListener implements View.OnTouchListener {
    final VastAdPresenter owner;
    final Activity activity;

    InterstitialTouchListener(VastAdPresenter owner,
                              Activity activity) {
        this.owner = owner;
        this.activity= activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && owner.isClickable()) {
            owner.isClosing = true;
            owner.broadcast("com.altelin.exelbid.interstitial.click");
            // The reported position is the full duration once the video has completed, otherwise
            // the current playback position.
            owner.vastVideoConfig.handleClickForResult(activity, owner.videoCompleted ? owner.videoDuration : owner.getCurrentPosition(), 1);
        }
        return true;
    }
}
