/*
 * Lists the ad formats the SDK distinguishes: banner, interstitial and native.
 */
package com.altelin.exelbid.lib.ads.model;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
