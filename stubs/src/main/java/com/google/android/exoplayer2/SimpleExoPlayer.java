package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (a player is a renderer: plain stand-in). Nothing is
 * loaded or decoded: prepare() leaves the player buffering (never ready); it keeps play-when-ready
 * and the position, and tells its listeners of each state change.
 */
public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource source) {
        mediaSource = source;
        position = 0;
        setState(STATE_BUFFERING);
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        position = positionMs;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    /** Nothing is loaded, so the length is unknown: 0. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void stop() {
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        mediaSource = null;
        state = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, newState);
        }
    }
}
