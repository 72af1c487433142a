/*
 * Draws a line of lineHeight at the bottom of the view, beneath the titles. Page scrolls move its
 * left and right ends from the current title's bounds towards the next title's bounds, each end
 * driven by its own interpolator, and blend its colour through the colours list. The mode decides
 * which bounds an end uses. It holds the navigator's position list and reads it on each scroll
 * event, doing nothing until a non-empty list has been given.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * A line at the bottom under the selected title: as wide as the title (MODE_MATCH_EDGE), as its
 * text (MODE_WRAP_CONTENT) or a given width (MODE_EXACTLY), sliding as the pager scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * Starts at 0, which is MODE_MATCH_EDGE.
     */
    private int mode;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private List<Integer> colors;
    private List<PositionData> positionDataList;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // Defaults of 3 dp high and 10 dp wide, replaced by the setters.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // lineRect is empty until the first onPageScrolled with position data, so nothing shows
        // before then.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float left(PositionData d) {
        if (mode == MODE_MATCH_EDGE) return d.left;
        if (mode == MODE_WRAP_CONTENT) return d.contentLeft;
        // MODE_EXACTLY centres lineWidth in the title: left 100, width 200 and line width 40 give
        // 180 to 220.
        return d.left + (d.width() - lineWidth) / 2;
    }

    private float right(PositionData d) {
        if (mode == MODE_MATCH_EDGE) return d.right;
        if (mode == MODE_WRAP_CONTENT) return d.contentRight;
        return d.left + (d.width() + lineWidth) / 2;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionDataList == null || positionDataList.isEmpty()) return;
        if (colors != null && !colors.isEmpty()) {
            // Colours cycle by page index modulo the list size; with two colours, pages 0, 2, 4
            // use the first.
            int current = colors.get(Math.abs(position) % colors.size());
            int next = colors.get(Math.abs(position + 1) % colors.size());
            // The blend follows the raw offset; the interpolators below affect only the ends of
            // the line.
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, current, next));
        }
        int last = positionDataList.size() - 1;
        // Positions are clamped into the list, so the last page and a negative position reuse the
        // nearest title.
        PositionData current = positionDataList.get(Math.min(last, Math.max(0, position)));
        PositionData next = positionDataList.get(Math.min(last, Math.max(0, position + 1)));
        float leftX = left(current), nextLeftX = left(next);
        float rightX = right(current), nextRightX = right(next);
        // The two ends can move at different rates: with an accelerating start interpolator the
        // left end lags behind the right end.
        lineRect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // The top is taken from the current height, so the line always sits on the bottom edge.
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Only the three MODE_ constants are accepted; any other value throws.
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null falls back to linear, so the interpolators are never null.
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setColors(Integer... colors) {
        // The first colour is applied at once, so the line has a colour before any scroll.
        this.colors = Arrays.asList(colors);
        if (!this.colors.isEmpty()) paint.setColor(this.colors.get(0));
    }

    public Paint getPaint() {
        return paint;
    }
}
