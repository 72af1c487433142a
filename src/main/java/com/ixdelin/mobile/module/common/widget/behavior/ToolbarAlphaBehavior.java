/*
 * Turns a Toolbar from a dark-to-transparent top gradient into a solid primary color as vertical
 * nested scrolling builds up. A running total of consumed dy is mapped to an alpha from 0 to 255,
 * which is full at a third of the value from PriceFormatter.getScreenSize. applyAlpha applies that
 * alpha to the background, the optional listener, the views list, and, inverted, the drawables
 * list. onStartNestedScroll and onNestedScroll delegate to shouldStartScroll and applyScroll.
 */
package com.ixdelin.mobile.module.common.widget.behavior;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior<Toolbar> {
    /**
     * Sum of dyConsumed across all nested scrolls; it is set back to 0 only when upward scroll
     * goes unconsumed while the sum is positive.
     */
    private int totalDy = 0; // 记录滚动的距离

    private int baseOffset = 0;// Dy偏移量
    private int scrollThreshold = 0;// 滚动的距离

    int alpha = 0;// 透明值
    private Context context;// 上下文

    private int primaryColor;// 主題顏色

    /**
     * Allocated on the first alpha of 0 and reused by every later gradient.
     */
    private int[] gradientColors;// 渐变色

    private Drawable background;// 背景

    private List<Drawable> drawables;// Drawable列表
    private List<View> views;// View列表

    private AlphaChangeListener alphaListener;// 透明值改变监听

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return shouldStartScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        applyScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    public ToolbarAlphaBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        primaryColor = context.getResources().getColor(R.color.color_primary);
        scrollThreshold = PriceFormatter.getScreenSize(this.context) / 3;
        drawables = new ArrayList<>();
        views = new ArrayList<>();
    }

    public boolean shouldStartScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        background = child.getBackground();
        if (background != null) {
            background.mutate();
        }
        // Only an axes flag that is exactly vertical starts tracking; a flag combined with
        // horizontal is refused.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void applyScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        baseOffset = 0;
        totalDy += dyConsumed;
        // Leftover upward scroll means the content is at its top, so the gradient state is forced
        // back.
        if (dyUnconsumed < 0 && totalDy > 0) {
            totalDy = 0;
        }
        if (totalDy <= baseOffset) {
            alpha = 0;
        } else if (totalDy > baseOffset && totalDy < scrollThreshold) {// 保证滚动的时候平滑
            // With scrollThreshold 800 and totalDy 200: 200 / 800 * 255 = 63.75, which rounds to
            // 64.
            alpha = Math.round((float)(totalDy - baseOffset) / scrollThreshold * 255);
            applyAlpha(child, alpha);
            return;
        } else if (totalDy >= scrollThreshold) {
            alpha = 255;
        }

        applyAlpha(child, alpha);
    }

    /**
     * At alpha 0 a new GradientDrawable is set on each call, running from the first color at the
     * top to transparent at the bottom. Any other alpha gives a solid primary color with that
     * alpha.
     */
    private void applyAlpha(Toolbar toolbar, int alpha) {
        if (alpha == 0) {
            if (gradientColors == null) {
                gradientColors = new int[] {0x47000000, 0};
            }
            Drawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
            d.mutate();
            toolbar.setBackgroundDrawable(d);
        } else {
            toolbar.setBackgroundColor(primaryColor);
            // The color is set first because it replaces the background drawable, and mutate keeps
            // the alpha change off other drawables that share its state.
            toolbar.getBackground().mutate().setAlpha(alpha);
        }

        if (alphaListener != null) {
            alphaListener.onAlphaChanged(alpha);
        }

        for (View view : views) {
            view.setAlpha((float) alpha / 255);
        }

        // Drawables fade opposite to the toolbar. For example, a toolbar alpha of 64 gives them
        // 191.
        for (Drawable drawable : drawables) {
            drawable.mutate().setAlpha(255 - alpha);
        }
    }

    /**
     * Called from applyAlpha after the background changes, with a value from 0 to 255, on every
     * nested scroll step, even when the value repeats.
     */
    public interface AlphaChangeListener {

        /**
         * 透明值改变回调方法
         *
         * @param alpha 透明值
         */
        void onAlphaChanged(int alpha);
    }
}
