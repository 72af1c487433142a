/*
 * A LinearLayout that turns its own vertical touch drags into nested pre-scroll events for a
 * nested-scrolling parent such as CoordinatorLayout. ACTION_DOWN records the Y position and starts
 * a vertical nested scroll. Each ACTION_MOVE sends the Y change since the previous event through
 * dispatchNestedPreScroll. UP or CANCEL stops the nested scroll. Every NestedScrollingChild method
 * delegates to one lazily created NestedScrollingChildHelper.
 */
package com.ixdelin.mobile.module.common.widget.behavior;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NestedScrollLayout extends LinearLayout implements NestedScrollingChild{

    private NestedScrollingChildHelper scrollingChildHelper;

    /**
     * View-local Y of the previous touch event, truncated to an int.
     */
    private int lastTouchY;
    private int[] offsetInWindow;
    private int[] consumed;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getY();
                // Positive when the finger moves up. For example, a move from 500 to 460 gives dy
                // 40.
                int dy = lastTouchY - currentY;
                lastTouchY = currentY;
                dispatchNestedPreScroll(0, dy, consumed, offsetInWindow);
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN. The parent's consumed result is not used to limit anything here.
        return true;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Created on first use, so it exists whichever delegating method runs first, including
     * setNestedScrollingEnabled from the constructor.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return scrollingChildHelper;
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, the helper's startNestedScroll returns false and no pre-scrolls reach a
        // parent.
        setNestedScrollingEnabled(true);
    }
}
