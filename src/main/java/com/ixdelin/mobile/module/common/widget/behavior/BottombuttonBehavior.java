/*
 * Fades a TextView in as vertical nested scrolling builds up, and lets it be clicked only once it
 * is mostly visible. onStartNestedScroll hands off to shouldStartScroll, which accepts the scroll
 * only when the axes flag is exactly vertical. onNestedScroll hands off to applyScroll, which adds
 * each consumed dy to a running total and maps that total to an alpha from 0 to 255. The alpha
 * reaches 255 after a third of the value from PriceFormatter.getScreenSize.
 */
package com.ixdelin.mobile.module.common.widget.behavior;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class BottombuttonBehavior extends CoordinatorLayout.Behavior<TextView> {

    /**
     * Running sum of dyConsumed across every nested scroll this behavior sees; it is reset to 0
     * only in applyScroll.
     */
    private int totalDy = 0; // 记录滚动的距离

    private int baseOffset = 0;// Dy偏移量
    /**
     * Distance over which alpha ramps from 0 to 255; it is fixed in the constructor.
     */
    private int scrollThreshold = 0;// 滚动的距离

    int alpha = 0;// 透明值
    private Context context;// 上下文

    private int primaryColor;// 主題顏色

    private Drawable background;// 背景

    private List<Drawable> drawables;// Drawable列表
    private List<View> views;// View列表

    public BottombuttonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        primaryColor = context.getResources().getColor(R.color.color_primary);
        scrollThreshold = PriceFormatter.getScreenSize(this.context) / 3;
        drawables = new ArrayList<>();
        views = new ArrayList<>();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, TextView child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return shouldStartScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, TextView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        applyScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    /**
     * The equality test means a combined vertical and horizontal axes flag is rejected, not just a
     * purely horizontal one.
     */
    public boolean shouldStartScroll(CoordinatorLayout coordinatorLayout, TextView child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        background = child.getBackground();
        if (background != null) {
            background.mutate();
        }
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void applyScroll(CoordinatorLayout coordinatorLayout, TextView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        baseOffset = 0;
        totalDy += dyConsumed;
        // Unconsumed upward scroll means the content is already at its top, so any leftover
        // positive total is dropped and the button fades out fully.
        if (dyUnconsumed < 0 && totalDy > 0) {
            totalDy = 0;
        }
        if (totalDy <= baseOffset) {
            alpha = 0;
        } else if (totalDy > baseOffset && totalDy < scrollThreshold) {// 保证滚动的时候平滑
            // With scrollThreshold 600 and totalDy 150: 150 / 600 * 255 = 63.75, which rounds to
            // 64.
            alpha = Math.round((float) (totalDy - baseOffset) / scrollThreshold * 255);
            applyAlpha(child, alpha);
            // Returning here avoids the second applyAlpha call at the end of the method.
            return;
        } else if (totalDy >= scrollThreshold) {
            alpha = 255;
        }

        applyAlpha(child, alpha);
    }

    private void applyAlpha(TextView child, int alpha) {
        float f = (float) alpha / 255;
        child.setAlpha(f);

        // Clickable is turned on once opacity passes 0.3. Fading back out below that turns it off
        // again.
        if(f > 0.3){
            child.setClickable(true);
        } else {
            child.setClickable(false);
        }
    }
}
