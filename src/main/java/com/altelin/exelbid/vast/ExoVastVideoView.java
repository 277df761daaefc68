/*
 * Plays the ad's downloaded video with ExoPlayer in a PlayerView that has no controls, and
 * implements the presenter's playback hooks. createPlayerView must run first, because it builds
 * the view and the player that pause, resume, position queries and release rely on.
 * PlayerEventListener reports readiness, completion and errors back here. Pause stores the
 * position that resume later seeks back to.
 */
package com.altelin.exelbid.vast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.altelin.exelbid.network.NetworkUtils;
import com.altelin.exelbid.lib.utils.Utils;

public class ExoVastVideoView extends VastAdPresenter {

    /**
     * Package-visible so PlayerEventListener can read the duration; it is null after release.
     */
    SimpleExoPlayer player;
    private MediaSource mediaSource;

    private PlayerView playerView;

    ExoVastVideoView(Activity context, Bundle launcherExtras, Bundle intentExtras, long broadcastIdentifier, VideoController.Listener listener) {
        super(context, launcherExtras, intentExtras, broadcastIdentifier, listener);
    }

    @Override
    protected View getVideoView() {
        return playerView;
    }

    @Override
    protected void release() {
        super.release();
        // The view is detached before the player is released, so it no longer holds a released
        // player.
        playerView.setPlayer(null);
        player.release();
        player = null;
        mediaSource = null;
    }

    @Override
    protected void pause() {
        stopRunnables();
        // Captured before the player stops, so resume can seek back and the pause report carries
        // the same position.
        savedVideoPosition = getCurrentPosition();
        playerView.onPause();
        player.setPlayWhenReady(false);
        // No pause is reported once the video has ended or the ad is closing.
        if (!videoCompleted && !isClosing) {
            vastVideoConfig.handlePause(getContext(), savedVideoPosition);
        }
    }

    @Override
    protected void resume() {
        startRunnables();

        // Restore the position saved on pause
        if (savedVideoPosition > 0) {
            player.seekTo(savedVideoPosition);
        }

        if (!videoCompleted) {
            playerView.onResume();
            player.setPlayWhenReady(true);
        }
        // Resume is reported for any saved position other than -1, including zero.
        if (savedVideoPosition != -1)
            vastVideoConfig.handleResume(getContext(), savedVideoPosition);
    }

    @Override
    int getCurrentPosition() {
        // ExoPlayer reports the position as a long in milliseconds, narrowed to int for the
        // presenter.
        return (int) player.getCurrentPosition();
    }

    @Override
    int getDuration() {
        return (int) player.getDuration();
    }
    @Override
    protected PlayerView createPlayerView(Context context, int visibility) {
        // Playback only uses the local disk copy, so a config without one is rejected before any
        // view is built.
        if (vastVideoConfig.getDiskMediaFileUrl() == null) {
            throw new IllegalStateException("VastVideoConfig does not have " +
                    "a video disk path");
        }
        playerView = new PlayerView(context);
        playerView.setId((int) Utils.generateUniqueId());
        playerView.setUseController(false);

        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            playerView.setPlayer(player);
        }

        String userAgent = NetworkUtils.getUserAgent(getContext());
        Uri uri = Uri.parse(vastVideoConfig.getDiskMediaFileUrl());
        mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext(), userAgent)).createMediaSource(MediaItem.fromUri(uri));
        if(mediaSource ==  null) return null;
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        player.addListener(new PlayerEventListener(this));

        playerView.setOnTouchListener(videoTouchListener);
        playerView.setVisibility(visibility);

        return playerView;
    }
}
