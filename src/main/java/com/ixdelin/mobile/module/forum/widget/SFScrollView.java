/*
 * ScrollView that reports each vertical scroll offset to a single optional listener.
 */
package com.ixdelin.mobile.module.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SFScrollView extends ScrollView {

    public void setScrollChangedListener(ScrollChangedListener l) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.scrollListener = l;
    }

    private ScrollChangedListener scrollListener;

    public SFScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the fading edge at the top and bottom of the scroll area.
        setFadingEdgeLength(0);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new vertical offset t is passed on; horizontal and previous offsets are
            // dropped.
            scrollListener.onVerticalScrolled(t);
        }

    }

    public interface ScrollChangedListener {
        void onVerticalScrolled(int scrollY);
    }
}
