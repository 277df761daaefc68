package com.eltetec.offerwall;

/**
 * Listener of the mini offerwall view, which this version does not offer.
 */
public interface EltetecMiniOfferwallListener {
}
