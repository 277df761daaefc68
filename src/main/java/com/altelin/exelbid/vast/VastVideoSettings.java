/*
 * Holds the parsed settings of a VAST video ad as a serializable value with Gson field names: its
 * media, size, skip offset, duration, click target and trackers. Besides the getters, it sends the
 * viewability trackers and resolves and opens the click-through URL through the media data.
 */
package com.altelin.exelbid.vast;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.altelin.exelbid.internal.tracking.request.TrackingRequest;
import com.altelin.exelbid.lib.ads.view.ClickHandler;
import com.altelin.exelbid.lib.utils.Preconditions;

import java.io.Serializable;
import java.util.List;

class VastVideoSettings implements Serializable {

    @SerializedName("resource")
    @Expose
    private final VastAdData media;

    @SerializedName("width")
    @Expose
    private final int width;

    @SerializedName("height")
    @Expose
    private final int height;

    @SerializedName("skip_offset_ms")
    @Expose
    private final int skipOffsetMs;

    /**
     * Kept as an Integer so an absent duration stays null; callers must handle null.
     */
    @SerializedName("duration_ms")
    @Expose
    private final Integer durationMs;

    @SerializedName("clickthrough_url")
    @Expose
    private final String clickThroughUrl;

    @SerializedName("click_trackers")
    @Expose
    private final List<VastTracker> clickTrackers;

    @SerializedName("video_viewability_tracker")
    @Expose
    private final List<VastTracker> viewabilityTrackers;

    VastVideoSettings(int width,
                      int height,
                      Integer skipOffsetMs,
                      Integer durationMs,
                      VastAdData media,
                      List<VastTracker> clickTrackers,
                      String clickThroughUrl,
                      List<VastTracker> viewabilityTrackers)  {
        // The media and both tracker lists are checked as required, while clickThroughUrl and
        // durationMs may be null.
        Preconditions.checkNotNull(media);
        Preconditions.checkNotNull(clickTrackers);
        Preconditions.checkNotNull(viewabilityTrackers);

        this.width = width;
        this.height = height;
        // A null skip offset becomes 0, so new VastVideoSettings(w, h, null, ...) gives
        // getSkipOffsetMs() of 0.
        this.skipOffsetMs = skipOffsetMs == null ? 0 : skipOffsetMs;
        this.durationMs = durationMs;
        this.media = media;
        this.clickTrackers = clickTrackers;
        this.clickThroughUrl = clickThroughUrl;
        this.viewabilityTrackers = viewabilityTrackers;
    }


    List<VastTracker> getClickTrackers() {
        return this.clickTrackers;
    }

    Integer getDurationMs() {
        return durationMs;
    }

    int getHeight() {
        return this.height;
    }

    int getSkipOffsetMs() {
        return this.skipOffsetMs;
    }

    VastAdData getMedia() {
        return this.media;
    }

    int getWidth() {
        return this.width;
    }

    void sendViewabilityTrackers(Context context, int position, String networkType) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(networkType);
        // The playback position and the network type are passed along with the viewability tracker
        // request.
        TrackingRequest.VastTrackingRequest(this.viewabilityTrackers, null,  position, networkType, context);
    }

    void processClickThrough(Context context, String url, String dspCreativeId) {
        Preconditions.checkNotNull(context);
        // The media data resolves the final URL from the configured click-through URL and the
        // given url, which callers pass as null for plain taps.
        String clickThroughUrl = media.getCorrectClickThroughUrl(this.clickThroughUrl, url);
        // A null or empty result means nothing is opened.
        if (TextUtils.isEmpty(clickThroughUrl)) return;

        ClickHandler clickHandler = new ClickHandler(clickThroughUrl);
        clickHandler.processClick(context);

    }
 }
