/*
 * Holds, after Gson deserialization, the media file URLs, click-through URL and tracker lists of
 * one VAST linear ad, and turns each playback event into a TrackingRequest call on the matching
 * list. Every call passes the remote mediaFileUrl as the asset URI and the caller's playhead in
 * milliseconds. Progress trackers are the only stateful ones: each is marked when sent, so they
 * fire once even though the presenter calls handleProgress repeatedly. Clicks send the click
 * trackers and then open the click-through through ClickHandler.
 */
package com.altelin.exelbid.vast;

import android.app.Activity;
import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.altelin.exelbid.internal.tracking.request.TrackingRequest;
import com.altelin.exelbid.lib.ads.view.ClickHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A VAST linear ad ready to play: the cached media file and the trackers of its events.
 */
public class VastVideoConfig implements Serializable, VastClickableAd {

    @SerializedName("media_file_url")
    @Expose
    private String mediaFileUrl;

    @SerializedName("disk_media_file_url")
    @Expose
    private String diskMediaFileUrl;

    @SerializedName("clickthrough_url")
    @Expose
    private String clickThroughUrl;

    @SerializedName("dsp_creative_id")
    @Expose
    private String dspCreativeId;

    /**
     * Trackers default to empty lists, so a config whose JSON lacks a list sends nothing for that
     * event.
     */
    @SerializedName("impression_trackers")
    @Expose
    private List<VastTracker> impressionTrackers = new ArrayList<>();

    @SerializedName("progress_trackers")
    @Expose
    private List<VastTracker> progressTrackers = new ArrayList<>();

    @SerializedName("complete_trackers")
    @Expose
    private List<VastTracker> completeTrackers = new ArrayList<>();

    @SerializedName("pause_trackers")
    @Expose
    private List<VastTracker> pauseTrackers = new ArrayList<>();

    @SerializedName("resume_trackers")
    @Expose
    private List<VastTracker> resumeTrackers = new ArrayList<>();

    @SerializedName("click_trackers")
    @Expose
    private List<VastTracker> clickTrackers = new ArrayList<>();

    @SerializedName("error_trackers")
    @Expose
    private List<VastTracker> errorTrackers = new ArrayList<>();

    String getMediaFileUrl() {
        return mediaFileUrl;
    }

    String getDiskMediaFileUrl() {
        return diskMediaFileUrl;
    }

    String getDspCreativeId() {
        return dspCreativeId;
    }

    @Override
    public List<VastTracker> getClickTrackers() {
        return clickTrackers;
    }

    void handleImpression(Context context, int contentPlayHead) {
        TrackingRequest.VastTrackingRequest(impressionTrackers, null, contentPlayHead, mediaFileUrl, context);
    }

    /**
     * Sends the progress trackers whose offset playback has passed, each once.
     */
    void handleProgress(Context context, int contentPlayHead) {
        // Due trackers are collected first and sent in one call, so each shares this playhead.
        List<VastTracker> due = new ArrayList<>();
        for (VastTracker tracker : progressTrackers) {
            // Example: offsets 0, 5000 and 10000 at playhead 6000 send the first two; a call at
            // 6250 sends none, and one at 10000 sends the third.
            if (!tracker.isTracked() && tracker.getOffsetMs() <= contentPlayHead) {
                // Marked before sending, so a later call skips it even if its request fails.
                tracker.setTracked();
                due.add(tracker);
            }
        }
        TrackingRequest.VastTrackingRequest(due, null, contentPlayHead, mediaFileUrl, context);
    }

    void handleComplete(Context context, int contentPlayHead) {
        TrackingRequest.VastTrackingRequest(completeTrackers, null, contentPlayHead, mediaFileUrl, context);
    }

    void handlePause(Context context, int contentPlayHead) {
        TrackingRequest.VastTrackingRequest(pauseTrackers, null, contentPlayHead, mediaFileUrl, context);
    }

    void handleResume(Context context, int contentPlayHead) {
        TrackingRequest.VastTrackingRequest(resumeTrackers, null, contentPlayHead, mediaFileUrl, context);
    }

    void handleError(Context context, VastErrorCode errorCode, int contentPlayHead) {
        // The only list sent with an error code, so only these URLs get [ERRORCODE] filled.
        TrackingRequest.VastTrackingRequest(errorTrackers, errorCode, contentPlayHead, mediaFileUrl, context);
    }

    /**
     * A click on the playing video: click trackers, then the click-through.
     */
    void handleClickForResult(Activity activity, int contentPlayHead, int requestCode) {
        TrackingRequest.VastTrackingRequest(clickTrackers, null, contentPlayHead, mediaFileUrl, activity);
        // Passing null as the web view URL makes handleClick fall back to the VAST
        // clickThroughUrl.
        handleClick(activity, requestCode, null, dspCreativeId);
    }

    @Override
    public void handleClick(Context context, int requestCode, String webViewClickThroughUrl, String dspCreativeId) {
        // A web view URL wins over the VAST one; with neither, the click opens nothing.
        String url = webViewClickThroughUrl != null ? webViewClickThroughUrl : clickThroughUrl;
        if (url == null) {
            return;
        }
        new ClickHandler(url).processClick(context);
    }
}
