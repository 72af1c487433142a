/*
 * Fades a Toolbar's background in as nested content scrolls down. The accumulated vertical scroll
 * offset is mapped linearly onto an alpha from 0 to 255 between 0 and maxScroll, which defaults to
 * a third of the screen height. applyAlpha then shows a gradient background at alpha 0, or the
 * primary color at the given alpha. It also updates the status bar, notifies the listener, and
 * fades the registered views in and the registered drawables out in step. The last alpha is kept
 * so it can be applied again later.
 */
package com.ixdelin.mobile.module.common.widget;

import android.app.Activity;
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
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The behavior must be attached to a Toolbar, because each nested-scroll callback casts the child
 * to Toolbar. It must also be created with an Activity context, because applyAlpha casts the
 * context to Activity.
 */
public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior {
    private int scrollOffset = 0;
    private int minScroll = 0;
    private int maxScroll = 0;
    private Context context;

    // cache toolbar background
    private Drawable toolbarBackground;
    private int primaryColor;

    // listener
    private OnAlphaChangeListener alphaListener;

    // fade views
    private List<View> fadeViews;
    private List<Drawable> drawables;

    /**
     * Last alpha set by scrolling or by setToolbarVisible; refreshToolbarColor applies it again.
     */
    int alpha = 0;
    private int[] gradientColors;

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        trackNestedScroll(coordinatorLayout, (Toolbar) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return beginScrollTracking(coordinatorLayout, (Toolbar) child, directTargetChild, target, nestedScrollAxes, type);
    }

    public ToolbarAlphaBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // read colors
        primaryColor = context.getResources().getColor(R.color.color_primary);

        // threshold
        maxScroll = PriceFormatter.getScreenHeight(context) / 3;

        drawables = new ArrayList<Drawable>();
        fadeViews = new ArrayList<View>();
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public boolean beginScrollTracking(CoordinatorLayout coordinatorLayout, Toolbar child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // The toolbar must have a background. It is mutated so that alpha changes do not reach
        // other drawables sharing its state. Only vertical nested scrolls are tracked.
        toolbarBackground = child.getBackground();
        toolbarBackground.mutate();
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void trackNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        minScroll = 0;
        scrollOffset += dyConsumed;
        // An unconsumed upward scroll means the content is at its top, so any positive offset left
        // over is reset to 0 to keep the fade in step with the content.
        if (dyUnconsumed < 0 && scrollOffset > 0) {
            scrollOffset = 0;
        }
        if (scrollOffset <= minScroll) {
            alpha = 0;
        } else if (scrollOffset > minScroll && scrollOffset < maxScroll) {
            // compute alpha
            alpha = Math.round(((float) (scrollOffset - minScroll) / maxScroll) * 255);
            applyAlpha(child, alpha);
            return;
        } else if (scrollOffset >= maxScroll) {
            alpha = 255;
        }

        applyAlpha(child, alpha);
    }

    public void updateForScroll(Toolbar child, int offset) {
        minScroll = 0;
        // Unlike trackNestedScroll, sets the offset absolutely, for callers that know the scroll
        // position themselves.
        scrollOffset = offset;
        if (scrollOffset <= minScroll) {
            alpha = 0;
        } else if (scrollOffset > minScroll && scrollOffset < maxScroll) {
            // compute alpha
            alpha = Math.round(((float) (scrollOffset - minScroll) / maxScroll) * 255);
            applyAlpha(child, alpha);
            return;
        } else if (scrollOffset >= maxScroll) {
            alpha = 255;
        }

        applyAlpha(child, alpha);
    }

    public void setMaxScroll(int maxScroll) {
        this.maxScroll = maxScroll;
    }

    public void setDrawables(Drawable... drawables) {
        this.drawables.clear();
        this.drawables.addAll(Arrays.asList(drawables));
        for (Drawable drawable : this.drawables) {
            // Registered drawables start fully opaque and fade out as the toolbar fades in.
            drawable.mutate().setAlpha(255);
        }
    }

    public void setFadeViews(View... views) {
        fadeViews.clear();
        fadeViews.addAll(Arrays.asList(views));
        for (View fadeView : fadeViews) {
            // Registered views start hidden and fade in with the toolbar.
            fadeView.setAlpha(0);
        }
    }

    public void setToolbarVisible(Toolbar child, boolean visible) {
        alpha = visible ? 255 : 0;
        applyAlpha(child, alpha);
    }

    public void refreshToolbarColor(Toolbar child) {
        ToastUtils2.debug("resetToolBarColor alpha : " + alpha);
        applyAlpha(child, alpha);
    }

    /**
     * Applies the given alpha without storing it, so a later refreshToolbarColor goes back to the
     * last stored value.
     */
    public void setToolbarAlpha(Toolbar child, int alpha) {
        applyAlpha(child, alpha);
    }

    private void applyAlpha(Toolbar child, int alpha) {
        if (alpha == 0) {
            // If no colors were set through setGradientColors, a default two-color top-to-bottom
            // gradient is used and kept.
            if (gradientColors == null) {
                gradientColors = new int[] {0x47000000, 0};
            }
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColors);
            gradientDrawable.mutate();
            child.setBackgroundDrawable(gradientDrawable);
        } else {
            child.setBackgroundColor(primaryColor);
            // setBackgroundColor replaces the background, so the new drawable is mutated before
            // its alpha is set.
            child.getBackground().mutate().setAlpha(alpha);
        }
        StatusBarUtils.updateStatusBar((Activity) context, alpha, primaryColor, child);

        if (alphaListener != null) {
            alphaListener.onAlphaChanged(alpha);
        }

        for (View fadeView : fadeViews) {
            fadeView.setAlpha((float) alpha / 255);
        }
        for (Drawable drawable : drawables) {
            // Drawables get the inverse alpha, so at 255 they are fully transparent.
            drawable.mutate().setAlpha(255 - alpha);
        }
    }

    public void resetScroll() {
        scrollOffset = 0;
    }

    public void setAlphaListener(OnAlphaChangeListener alphaListener) {
        this.alphaListener = alphaListener;
    }

    public interface OnAlphaChangeListener {
        void onAlphaChanged(int alpha);
    }
}
