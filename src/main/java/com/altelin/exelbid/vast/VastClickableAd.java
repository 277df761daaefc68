package com.altelin.exelbid.vast;

import android.content.Context;

import java.util.List;

/**
 * A VAST part that can be clicked: its click trackers and where a click leads.
 */
public interface VastClickableAd {
    List<VastTracker> getClickTrackers();

    void handleClick(Context context, int requestCode, String webViewClickThroughUrl, String dspCreativeId);
}
