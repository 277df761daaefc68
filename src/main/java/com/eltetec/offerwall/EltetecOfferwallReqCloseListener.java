package com.eltetec.offerwall;

/**
 * Told when the user asks to close the embedded offerwall view.
 */
public interface EltetecOfferwallReqCloseListener {
    void onReqClose();
}
