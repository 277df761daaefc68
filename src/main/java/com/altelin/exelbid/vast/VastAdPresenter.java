package com.altelin.exelbid.vast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Presents a VAST linear ad: holds its config and playback state, turns player events into VAST
 * tracking, and leaves the player itself to the subclass.
 */
public abstract class VastAdPresenter extends VideoController {
    public static final String VAST_VIDEO_CONFIG = "vast_video_config";
    public static final String CURRENT_POSITION = "current_position";
    private static final int PROGRESS_INTERVAL_MS = 250;

    VastVideoConfig vastVideoConfig;
    int savedVideoPosition;
    int videoDuration;
    boolean videoCompleted;
    boolean videoError;
    boolean isClosing;
    private boolean videoPlaying;
    private boolean impressionSent;
    View.OnTouchListener videoTouchListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoPlaying) {
                vastVideoConfig.handleProgress(getContext(), getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * launcherExtras carry the config; intentExtras, when the activity is recreated, the saved
     * config and position.
     */
    protected VastAdPresenter(Activity context, Bundle launcherExtras, Bundle intentExtras, long broadcastIdentifier, Listener listener) {
        super(context, broadcastIdentifier, listener);
        Bundle source = intentExtras != null && intentExtras.containsKey(VAST_VIDEO_CONFIG) ? intentExtras : launcherExtras;
        vastVideoConfig = (VastVideoConfig) source.getSerializable(VAST_VIDEO_CONFIG);
        savedVideoPosition = intentExtras != null ? intentExtras.getInt(CURRENT_POSITION, -1) : -1;
        videoTouchListener = new InterstitialTouchListener(this, context);
    }

    protected abstract View getVideoView();

    protected abstract View createPlayerView(Context context, int visibility);

    protected abstract void pause();

    protected abstract void resume();

    abstract int getCurrentPosition();

    abstract int getDuration();

    protected void release() {
        stopRunnables();
    }

    void startRunnables() {
        handler.post(progressRunnable);
    }

    void stopRunnables() {
        handler.removeCallbacks(progressRunnable);
    }

    void setVideoPlaying(boolean playing) {
        videoPlaying = playing;
    }

    /**
     * The player is ready: the duration is known and the first time the impression is sent.
     */
    void onVideoPrepared(int duration) {
        videoDuration = duration;
        setVideoPlaying(true);
        if (!impressionSent) {
            impressionSent = true;
            vastVideoConfig.handleImpression(getContext(), getCurrentPosition());
            startRunnables();
        }
    }

    void onVideoCompleted() {
        stopRunnables();
        setVideoPlaying(false);
        videoCompleted = true;
        vastVideoConfig.handleProgress(getContext(), videoDuration);
        vastVideoConfig.handleComplete(getContext(), videoDuration);
    }

    /**
     * A video that cannot play ends the ad.
     */
    void onVideoFailed() {
        getListener().onFinish();
    }

    /**
     * Clicks count while the video plays or after it ended, not after an error.
     */
    boolean isClickable() {
        return !videoError && (videoPlaying || videoCompleted);
    }

    void handleClose() {
        release();
    }

    String getMediaFileUrl() {
        return vastVideoConfig.getMediaFileUrl();
    }
}
