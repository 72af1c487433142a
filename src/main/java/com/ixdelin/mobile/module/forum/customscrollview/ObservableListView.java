/*
 * Tracks how far a ListView's content has scrolled and reports it, together with the touch state,
 * to a ScrollDirectionListener. In init an internal scroll listener takes the list's own listener
 * slot. It forwards each event to any listener set from outside and then runs onScrollChanged,
 * which records row heights in childHeights and derives scrollY from them. A down seen in
 * onInterceptTouchEvent starts a touch, and onTouchEvent reports the settled direction on up or
 * cancel. A move that the touch interception group claims is handed over to that group.
 */
package com.ixdelin.mobile.module.forum.customscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its scrolling to a ScrollDirectionListener and knows its scroll offset
 * (from the heights of the rows seen so far). With a touch interception group set, a touch the
 * group takes over is handed to it.
 */
public class ObservableListView extends ListView implements ScrollableView {

    private ScrollDirectionListener callbacks;
    private ViewGroup touchInterceptionViewGroup;
    /**
     * Height of each adapter position seen on screen so far, keyed by position; rows never laid
     * out have no entry.
     */
    private final SparseIntArray childHeights = new SparseIntArray();
    private int scrollY;
    private int prevScrollY;
    /**
     * True from a touch's down until the first onScrollChanged after it, so only that one report
     * passes true.
     */
    private boolean firstScroll;
    /**
     * True from a down until up or cancel; passed with each scroll report.
     */
    private boolean dragging;
    /**
     * Last way scrollY moved during this touch; it is kept through reports with no change and
     * reset to STOP once it has been reported on up or cancel.
     */
    private ScrollDirection direction = ScrollDirection.STOP;

    public ObservableListView(Context context) {
        super(context);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is called because this class's setOnScrollListener only stores an outside
        // listener; the internal listener must stay registered for scroll tracking to work.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userListener != null) {
                    userListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userListener != null) {
                    userListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                onScrollChanged();
            }
        });
    }

    private OnScrollListener userListener;

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Keeps the listener for forwarding instead of replacing the internal one installed in
        // init.
        userListener = listener;
    }

    public void setScrollViewCallbacks(ScrollDirectionListener callbacks) {
        this.callbacks = callbacks;
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        this.touchInterceptionViewGroup = viewGroup;
    }

    @Override
    public int getCurrentScrollY() {
        return scrollY;
    }

    private void onScrollChanged() {
        // With no rows on screen there is nothing to measure, and getChildAt(0) below would be
        // null.
        if (getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childHeights.put(first + i, child.getHeight());
        }
        int above = 0;
        for (int i = 0; i < first; i++) {
            // An unmeasured row above the first visible one counts as tall as the first visible
            // row.
            above += childHeights.get(i, getChildAt(0).getHeight());
        }
        // Pixels above the first visible row plus how far that row sits above the list's top edge:
        // rows 0 to 2 measured at 100 each, first visible position 3 and getTop() -40 give 300 +
        // 40 = 340.
        scrollY = above - getChildAt(0).getTop();
        // A larger scrollY than last time means the content moved up; an equal value leaves
        // direction unchanged.
        if (prevScrollY < scrollY) {
            direction = ScrollDirection.UP;
        } else if (scrollY < prevScrollY) {
            direction = ScrollDirection.DOWN;
        }
        prevScrollY = scrollY;
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is caught here because a down always passes through onInterceptTouchEvent, even
        // when a row consumes it and onTouchEvent never sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = dragging = true;
            if (callbacks != null) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (callbacks != null) {
                    // The callbacks learn which way this touch last scrolled, or STOP if it never
                    // scrolled.
                    callbacks.onScrollSettled(direction);
                }
                direction = ScrollDirection.STOP;
                break;
            case MotionEvent.ACTION_MOVE:
                // The group's own onInterceptTouchEvent decides; for a
                // TouchInterceptionFrameLayout that means asking its listener with the distance
                // from the last down it recorded.
                if (touchInterceptionViewGroup != null && touchInterceptionViewGroup.onInterceptTouchEvent(ev)) {
                    // The group takes the gesture from here on: this list gets a cancel, and the
                    // group the move as a fresh down.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Passing the cancel through super ends the list's own handling of this
                    // gesture.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // obtainNoHistory leaves out the batched earlier points, so the group starts
                    // from this single position.
                    MotionEvent down = MotionEvent.obtainNoHistory(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    touchInterceptionViewGroup.dispatchTouchEvent(down);
                    down.recycle();
                    // false: the list does not consume this move.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
