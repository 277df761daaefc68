package com.eltetec.offerwall.unity;

/**
 * Listener of the Unity entry, which this version does not offer.
 */
public interface EltetecOfferwallUnityListener {
}
