/*
 * Draws playback progress as a ring and implements ExoPlayer's TimeBar contract. The constructor
 * reads the stroke width and three colors from styled attributes into round-capped stroke paints.
 * setDuration and setPosition store their values and invalidate. onDraw then paints a cover bitmap
 * once if one is set, draws a full background circle, and sweeps an arc for position/duration over
 * it. Scrub listeners are told only when scrubbing stops, and onMeasure keeps the view square,
 * which the drawing relies on.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.ixdelin.mobile.module.common.R;

import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Circular progress ring for the player's TimeBar. A full circle is drawn in the unplayed color,
 * with the played arc on top starting at the start angle (90 degrees by default) and sweeping
 * clockwise.
 */
public class CircleTimeBar extends View implements TimeBar {
    private int strokeWidth = 2;
    /**
     * A copy-on-write set keeps a listener added twice only once, and adding a listener during
     * notification does not disturb the running iteration.
     */
    private final CopyOnWriteArraySet<TimeBar.OnScrubListener> listeners;
    private final Paint playedPaint;
    private final Paint bufferPaint;
    private final Paint unplayedPaint;
    /**
     * Posted form of stopScrubbing(false); stopScrubbing removes it from the queue first, so it
     * cannot fire after an explicit stop.
     */
    private final Runnable stopScrubbingTask;
    private final float density;
    private final int rewindOffset;
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    private boolean scrubbing;
    private WindowManager windowManager;

    private long duration;
    private long position;
    private int maxProgress;
    private int playedColor;
    private int bufferColor;
    private int unplayedColor;
    private int startAngle;
    private RectF arcRect;
    /**
     * The two key increment fields are exclusive: each setter puts the other field into its unset
     * value.
     */
    private long keyTimeIncrement;
    private int keyCountIncrement;
    private long scrubPosition;
    /**
     * onDraw draws this once and then recycles and clears it.
     */
    private Bitmap coverBitmap;
    private Paint bitmapPaint;

    public CircleTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listeners = new CopyOnWriteArraySet();
        this.windowManager=(WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.playedPaint = new Paint();
        this.playedPaint.setAntiAlias(true);
        this.playedPaint.setStyle(Paint.Style.STROKE);
        this.playedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bufferPaint = new Paint();
        this.bufferPaint.setAntiAlias(true);
        this.bufferPaint.setStyle(Paint.Style.STROKE);
        this.bufferPaint.setStrokeCap(Paint.Cap.ROUND);
        this.unplayedPaint = new Paint();
        this.unplayedPaint.setAntiAlias(true);
        this.unplayedPaint.setStyle(Paint.Style.STROKE);
        this.unplayedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arcRect = new RectF();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        this.density = displayMetrics.density;
        // Converts -50 dp to pixels; with density 2.0, dpToPx gives (int)(-100 + 0.5) = -99,
        // because the cast truncates toward zero.
        this.rewindOffset = dpToPx(this.density, -50);
        int defaultBarHeightDp = 2;
        int defaultArcRadiusDp = 26;
        int defaultTouchTargetHeightDp = 2;
        int defaultArcRadiusScaleDp = 12;
        int defaultThumbOffsetDp = 0;
        int defaultVerticalPaddingDp = 16;
        // the converted default sizes are not used further
        dpToPx(this.density, defaultBarHeightDp);
        dpToPx(this.density, defaultArcRadiusDp);
        dpToPx(this.density, defaultTouchTargetHeightDp);
        dpToPx(this.density, defaultArcRadiusScaleDp);
        dpToPx(this.density, defaultThumbOffsetDp);
        dpToPx(this.density, defaultVerticalPaddingDp);
        // Without attributes, the colors keep their default of 0 and the stroke stays at the 2 px
        // field value instead of a density-scaled width.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTimeBar);
            int defaultStrokeWidth = dpToPx(this.density, defaultBarHeightDp);
            // getDimension returns pixels, which are truncated here; the fallback is the 2 dp bar
            // height converted with the same rounding.
            this.strokeWidth = (int) a.getDimension(R.styleable.CircleTimeBar_round_width, defaultStrokeWidth);
            this.bufferColor = a.getColor(R.styleable.CircleTimeBar_buffer_color, -1291845888);
            this.unplayedColor = a.getColor(R.styleable.CircleTimeBar_unplayed_color, -1);
            this.playedColor = a.getColor(R.styleable.CircleTimeBar_played_color, -35072);

            a.recycle();
        }

        this.playedPaint.setStrokeWidth(this.strokeWidth);
        this.unplayedPaint.setStrokeWidth(this.strokeWidth);
        this.bufferPaint.setStrokeWidth(this.strokeWidth);
        this.playedPaint.setColor(this.playedColor);
        this.unplayedPaint.setColor(this.unplayedColor);
        this.bufferPaint.setColor(this.bufferColor);
        // Android measures arc angles clockwise from the 3 o'clock direction, so 90 starts the
        // played arc at the bottom.
        this.startAngle = 90;
        this.position = 0L;
        this.maxProgress = 100;
        this.stopScrubbingTask = new Runnable() {
            public void run() {
                CircleTimeBar.this.stopScrubbing(false);
            }
        };
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
    }

    /**
     * Clears the scrub state, lets the parent intercept touches again and redraws, then reports
     * scrubPosition and the canceled flag to every listener.
     */
    private void stopScrubbing(boolean canceled) {
        this.removeCallbacks(this.stopScrubbingTask);
        this.scrubbing = false;
        this.setPressed(false);
        ViewParent ancestor = this.getParent();
        if (ancestor != null) {
            ancestor.requestDisallowInterceptTouchEvent(false);
        }

        this.invalidate();
        Iterator<TimeBar.OnScrubListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            TimeBar.OnScrubListener listener = iterator.next();
            listener.onScrubStop(this, this.scrubPosition, canceled);
        }

    }

    public synchronized void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        this.invalidate();
    }

    // Square view sized to the smaller of the two dimensions
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);

        // For example, 300 x 500 available pixels measure as 300 x 300, whatever the spec modes
        // are.
        this.setMeasuredDimension(width <= height ? width : height, width <= height ? width : height);

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cover is painted beneath the ring on this pass only. Because it is recycled and set
        // to null, later redraws show just the ring until setCoverBitmap is called again, and
        // setCoverBitmap does not itself request a redraw.
        if (coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, 0, 0, bitmapPaint);
            coverBitmap.recycle();
            coverBitmap = null;
        }
        // The radius is half the shorter side, and the circle is drawn strokeWidth/2 inside it so
        // the whole stroke stays within the view. The arc rectangle is inset by the same amount,
        // so arc and circle line up on a square view.
        int radius=(getHeight()>getWidth()?getWidth():getHeight())/2;
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius-strokeWidth/2, unplayedPaint);
        arcRect.set(strokeWidth/2, strokeWidth/2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
        // Fraction of the duration played: for position 30000 and duration 120000 this is 0.25,
        // which sweeps 90 degrees clockwise from startAngle.
        float sweepAngle = (float) position / duration;
        canvas.drawArc(arcRect, startAngle, sweepAngle*360, false, playedPaint);
    }

    @Override
    public void addListener(TimeBar.OnScrubListener listener) {
        this.listeners.add(listener);
    }

    public void setKeyTimeIncrement(long time) {

        // Rejects zero and negative times with IllegalArgumentException before any field changes.
        Assertions.checkArgument(time > 0L);
        this.keyCountIncrement = -1;
        this.keyTimeIncrement = time;
    }

    public void setKeyCountIncrement(int count) {

        Assertions.checkArgument(count > 0);
        this.keyCountIncrement = count;
        this.keyTimeIncrement = -9223372036854775807L;
    }

    /**
     * Stores the position for the next draw; the sweep is computed from position/duration, so
     * setPosition and setDuration feed the same arc.
     */
    public void setPosition(long position) {
        this.position = position;
        this.invalidate();
    }

    public void setBufferedPosition(long bufferedPosition) {

    }

    private String getProgressText() {
        return Util.getStringForTime(this.formatBuilder, this.formatter, this.position);
    }

    public void setDuration(long duration) {
        this.duration = duration;

        this.invalidate();
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    @Override
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {

    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the view during a scrub ends it as canceled, so listeners get onScrubStop with
        // canceled set to true.
        if (this.scrubbing && !enabled) {
            this.stopScrubbing(true);
        }

    }

    /**
     * Rounds by adding 0.5 before the int cast; for example, density 1.5 and 3 dp give 4.5 + 0.5 =
     * 5.0, which becomes 5.
     */
    private static int dpToPx(float density, int dps) {
        return (int) ((float) dps * density + 0.5F);
    }
}
