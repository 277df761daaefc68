/*
 * Callback for the ad's owner: onLoad on success, onFail when the waterfall has no entries left.
 */
package com.altelin.exelbid.lib.ads.mediation;

public interface MediationListener {

    void onFail();
    void onLoad(Object object);
}
