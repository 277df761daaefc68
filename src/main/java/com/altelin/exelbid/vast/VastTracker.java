/*
 * Holds one tracking URL, with an offset for progress trackers, and a tracked flag that
 * VastVideoConfig sets so each progress tracker fires only once.
 */
package com.altelin.exelbid.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One VAST tracking URL. Progress trackers fire once playback passes offset_ms.
 */
public class VastTracker implements Serializable {

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("offset_ms")
    @Expose
    private int offsetMs;

    /**
     * Not transient, so the flag travels with the tracker through Java serialization such as a
     * Bundle.
     */
    private boolean tracked;

    public VastTracker(String content, int offsetMs) {
        this.content = content;
        this.offsetMs = offsetMs;
    }

    public String getContent() {
        return content;
    }

    int getOffsetMs() {
        return offsetMs;
    }

    boolean isTracked() {
        return tracked;
    }

    void setTracked() {
        tracked = true;
    }
}
