/*
 * Wraps one SimpleExoPlayer built on the application context. play prepares a media source from a
 * URL and sets play-when-ready, pause and resume only flip that flag, and release frees the
 * player. isPlaying needs both the flag and the READY state, while isPaused reads only the flag,
 * so a video that is buffering counts as neither playing nor paused.
 */
package com.ixdelin.mobile.module.common.utils.manager;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Plays one video of the image viewer on an ExoPlayer.
 */
public class VideoPlayerManager {

    private final Context context;
    private final SimpleExoPlayer player;

    public VideoPlayerManager(Context context) {
        // Only the application context is kept, and it is what both the player and the data source
        // receive.
        this.context = context.getApplicationContext();
        this.player = ExoPlayerFactory.newSimpleInstance(this.context);
    }

    public Player getPlayer() {
        return player;
    }

    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    /** Loads the video and starts it as soon as it is ready. */
    public void play(String url) {
        // Each call prepares a new source in place of whatever was loaded before; the user agent
        // string is fixed.
        player.prepare(new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(context, "appmaker"))
                .createMediaSource(Uri.parse(url)));
        player.setPlayWhenReady(true);
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void resume() {
        player.setPlayWhenReady(true);
    }

    /** Stopped by the user (or not started). */
    public boolean isPaused() {
        return !player.getPlayWhenReady();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * The player is not rebuilt afterwards, so release is the last call this object takes.
     */
    public void release() {
        player.release();
    }
}
