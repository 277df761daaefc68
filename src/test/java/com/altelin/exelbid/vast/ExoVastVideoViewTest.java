/*
 * Checks ExoVastVideoView with a VastVideoConfig read through Gson. The view's player must load
 * the cached disk file, and a PlayerEventListener must turn player states into view flags and a
 * finish callback. The events are fed into the listener directly instead of coming from real
 * playback.
 */
package com.altelin.exelbid.vast;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoVastVideoViewTest {

    @Test
    public void playsTheCachedFileAndTurnsStatesIntoEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson fills the config from snake_case keys; the disk media file URL is the value the
        // player is expected to load.
        VastVideoConfig config = new Gson().fromJson("{\"disk_media_file_url\":\"file:///cache/ad.mp4\",\"dsp_creative_id\":\"c1\"}", VastVideoConfig.class);
        Bundle extras = new Bundle();
        extras.putSerializable(VastAdPresenter.VAST_VIDEO_CONFIG, config);
        final boolean[] finished = new boolean[1];
        // The config reaches the view through the extras bundle under VAST_VIDEO_CONFIG, and the
        // listener records whether onFinish was called.
        ExoVastVideoView view = new ExoVastVideoView(activity, extras, null, 1L, new VideoController.Listener() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });

        // createPlayerView returns a PlayerView that already has the view's player attached.
        PlayerView playerView = (PlayerView) view.createPlayerView(activity, View.VISIBLE);
        assertNotNull(playerView.getPlayer());
        // The current media item's URI equals the disk file URL, which shows that playback uses
        // the cached file.
        assertEquals("file:///cache/ad.mp4", view.player.getCurrentMediaItem().localConfiguration.uri.toString());

        PlayerEventListener events = new PlayerEventListener(view);
        // A ready state with play-when-ready makes the view clickable.
        events.onPlayerStateChanged(true, Player.STATE_READY);
        assertTrue(view.isClickable());
        events.onPlayerStateChanged(true, Player.STATE_ENDED);
        assertTrue(view.videoCompleted);
        // An error, even with a null exception, sets videoError and calls the listener's onFinish.
        events.onPlayerError(null);
        assertTrue(view.videoError && finished[0]);
        view.release();
    }
}
