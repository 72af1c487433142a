package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.CopyOnWriteArraySet;

/* Stand-in for ExoPlayer 2 (served by Google's repository, not Maven Central; a player is a renderer: plain stand-in). */
public class DefaultTimeBar extends View implements TimeBar {
    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private long position;
    private long bufferedPosition;
    private long duration;
    /**
     * Only stored here; the library steps the scrubber by these on key presses.
     */
    private long keyTimeIncrement = 5000;
    private int keyCountIncrement = 20;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setKeyTimeIncrement(long time) {
        keyTimeIncrement = time;
    }

    @Override
    public void setKeyCountIncrement(int count) {
        keyCountIncrement = count;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * Empty here, so ad markers are dropped; the library draws them on the bar.
     */
    @Override
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /** A scrub to the position, as a drag on the bar would report it: start, move, stop. */
    public void scrubTo(long target) {
        for (OnScrubListener l : listeners) l.onScrubStart(this, target);
        for (OnScrubListener l : listeners) l.onScrubMove(this, target);
        position = target;
        for (OnScrubListener l : listeners) l.onScrubStop(this, target, false);
    }
}
