/*
 * Moves the attached view up by 60% of the accumulated vertical nested scroll, giving a parallax
 * effect. It stops updating once the translation would go below -500 pixels.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ToolbarBgBehavior extends CoordinatorLayout.Behavior<View> {

    private int scrollOffset = 0;

    private Context context;

    public ToolbarBgBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        scrollOffset += dyConsumed;
        // For example, an offset of 1000 gives -600, which is below -500, so the view stays at its
        // last translation; updates resume once the offset drops back under about 833.
        float offset = -scrollOffset * 0.6f;
        if (offset < -500) return;
        child.setTranslationY(offset);
    }

    public void resetTranslation(View view) {
        // Also clears the accumulated offset, so later scrolls start from zero.
        scrollOffset = 0;
        view.setTranslationY(scrollOffset);
    }
}
