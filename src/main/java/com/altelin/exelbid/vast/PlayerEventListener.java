/*
 * Bridges ExoPlayer callbacks to ExoVastVideoView and acts only on readiness, end of playback and
 * errors; the other callbacks are empty.
 */
package com.altelin.exelbid.vast;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;

class PlayerEventListener implements Player.Listener {
    final  ExoVastVideoView owner;
    PlayerEventListener(ExoVastVideoView owner) {
        this.owner = owner;
    }
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // ExoPlayer can return to STATE_READY after buffering or a seek, so onVideoPrepared
            // may run more than once.
            owner.onVideoPrepared((int) owner.player.getDuration());
        } else if (playbackState == Player.STATE_ENDED) {
            // STATE_ENDED marks the end of the media and starts the completion path.
            owner.onVideoCompleted();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // On error the progress runnables stop first. The presenter is then told that playback
        // failed and is no longer playing, the error flag is set, and the error is reported with
        // the position at failure.
        owner.stopRunnables();
        owner.onVideoFailed();
        owner.setVideoPlaying(false);
        owner.videoError = true;
        owner.vastVideoConfig.handleError(owner.getContext(), VastErrorCode.GENERAL_LINEAR_AD_ERROR, owner.getCurrentPosition());
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    public void onSeekProcessed() {

    }

}
