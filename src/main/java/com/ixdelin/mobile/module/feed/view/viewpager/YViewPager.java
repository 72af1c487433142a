/*
 * Turns ViewPager's sideways paging into vertical paging by reshaping its input and output. In
 * vertical mode each touch is remapped so its y becomes x, scaled to the view's proportions,
 * before ViewPager sees it. A page transformer then cancels the sideways slide and moves each page
 * up or down by the same fraction. setDirection switches the transformer, and the touch methods
 * check the direction on each event.
 */
package com.ixdelin.mobile.module.feed.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down (direction VERTICAL, the default) or sideways
 * (HORIZONTAL). Vertically, touches are read with their axes swapped and each page is moved into
 * place from below instead of from the side.
 */
public class YViewPager extends ViewPager {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private int direction = VERTICAL;

    public YViewPager(Context context) {
        this(context, null);
    }

    public YViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDirection(VERTICAL);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        if (direction == VERTICAL) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // position is the page's offset in page widths; shifting by width times
                    // -position undoes the slide and shifting by position times height places it,
                    // so position 1 sits one page below.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(position * page.getHeight());
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }

    public int getDirection() {
        return direction;
    }

    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // In a 1080x1920 view, a touch at y 960 becomes x 540; a view not yet measured is left
            // unchanged.
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (direction != VERTICAL) {
            return super.onInterceptTouchEvent(event);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        // Swapping a second time restores the event's coordinates, since the same event may still
        // be passed on to a child.
        swapAxes(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (direction != VERTICAL) {
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(swapAxes(event));
    }

    /**
     * Told when the pager moves to another page.
     */
    public interface PageChangeListener extends OnPageChangeListener {
    }
}
