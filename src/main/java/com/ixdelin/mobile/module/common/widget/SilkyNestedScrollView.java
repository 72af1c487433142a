/*
 * A NestedScrollView that takes over a gesture only once it has become clearly vertical, so
 * horizontally dragged children keep their drags. Movement is summed for each gesture starting at
 * ACTION_DOWN, and needScroll can turn off interception of vertical drags entirely.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SilkyNestedScrollView extends NestedScrollView {
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    private int touchSlop;
    private boolean needScroll = true;

    public SilkyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion counts in full. For example,
                // moves of 3 px right and 12 px down give totals of 3 and 12, and the gesture is
                // intercepted once 12 reaches the touch slop.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Only intercept mostly vertical drags
                if (totalDx >= totalDy || totalDy < touchSlop) return false;
                return needScroll;
        }
        // ACTION_DOWN and the remaining actions still reach NestedScrollView, which needs the down
        // event to begin tracking the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }
}
