/*
 * Closes the presenter when a touch on the close view is released, then tells the listener
 * playback has finished.
 */
package com.altelin.exelbid.vast;

import android.view.MotionEvent;
import android.view.View;

class CloseTouchListener implements View.OnTouchListener {
    final VastAdPresenter owner;

    CloseTouchListener(VastAdPresenter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Other actions are consumed, so the view keeps receiving the gesture until its release.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        owner.isClosing = true;
        owner.handleClose();
        owner.getListener().onFinish();
        return true;
    }
}
