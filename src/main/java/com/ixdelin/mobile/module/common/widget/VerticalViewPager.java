/*
 * Makes a ViewPager page vertically. Touch coordinates are swapped before the superclass handles
 * them, and a page transformer slides pages vertically with a fade. For two fragment pages holding
 * scroll views, onInterceptTouchEvent also takes over the gesture in two cases: when the first
 * page's scroll view is at its bottom and the finger moves up, or when the second page's is at its
 * top and the finger moves down.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class VerticalViewPager extends ViewPager {
    private NestedScrollView topScrollView;
    private NestedScrollView bottomScrollView;
    private float lastTouchY;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new FadePageTransformer());
    }

    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Each axis is scaled to the other's length: in a 1080 by 1920 view, a touch at (0, 1920)
        // becomes (1080, 0). Applying the swap twice restores the original point.
        float x = event.getY() / height * width;
        float y = event.getX() / width * height;
        event.setLocation(x, y);

        return event;
    }

    private NestedScrollView findNestedScrollView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only the first child at each level is followed, so the scroll view must sit on that
            // chain.
            if (group.getChildAt(0) instanceof NestedScrollView) {
                return (NestedScrollView) group.getChildAt(0);
            } else {
                return findNestedScrollView(group.getChildAt(0));
            }
        }

        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event); // return touch coordinates to original reference frame for any child views
        // lastTouchY holds the down point, so later moves are compared with where the gesture
        // started.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        }

        // 在子viewpager至顶/底时判断是否要拦截事件
        if (getCurrentItem() == 0 && event.getY() < lastTouchY) {
            // find topScrollView
            if (topScrollView == null) {
                // Requires a FragmentPagerAdapter whose page fragments already have views. The
                // scroll view is cached once it has been found.
                topScrollView = findNestedScrollView(((FragmentPagerAdapter)getAdapter()).getItem(0).getView());
            }

            if (topScrollView != null) {
                View nestedChild = topScrollView.getChildAt(0);
                if (nestedChild != null && (topScrollView.getScrollY() + topScrollView.getHeight()
                        - topScrollView.getPaddingTop() - topScrollView.getPaddingBottom() == nestedChild.getHeight())) {
                    intercepted = true;
                }
            }
        } else if (getCurrentItem() == 1 && event.getY() > lastTouchY) {
            if (bottomScrollView == null) {
                bottomScrollView = findNestedScrollView(((FragmentPagerAdapter)getAdapter()).getItem(1).getView());
            }

            if (bottomScrollView != null && bottomScrollView.getChildAt(0) != null && bottomScrollView.getScrollY() == 0) {
                intercepted = true;
            }
        }

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swap coordinates so that vertical swipes are handled as horizontal paging.
        return super.onTouchEvent(swapAxes(event));
    }

    public static class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            float alpha = 0;
            // Pages within one position of the center fade linearly: at 0.25 the alpha is 0.75 and
            // the page is moved down by a quarter of its height.
            if (0 <= position && position <= 1) {
                alpha = 1 - position;
            } else if (-1 < position && position < 0) {
                alpha = position + 1;
            }
            view.setAlpha(alpha);
            view.setTranslationX(view.getWidth() * -position); // cancel the default horizontal slide
            view.setTranslationY(position * view.getHeight());
        }
    }
}
