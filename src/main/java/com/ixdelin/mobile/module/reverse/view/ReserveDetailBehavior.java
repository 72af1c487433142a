/*
 * A CoordinatorLayout behavior that fades a header in as the user scrolls vertically. Consumed
 * scroll distance is summed and mapped to an alpha from 0 to 255 over the first third of the
 * screen height. That alpha is applied to the header background, a tab layout, favorite and share
 * buttons, and a colored strip over the status bar. The first application creates the strip and
 * looks up the child views, and later calls reuse them. Below KitKat nothing is applied.
 */
package com.ixdelin.mobile.module.reverse.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class ReserveDetailBehavior extends CoordinatorLayout.Behavior<View> {

    private Activity activity;
    private int primaryColor;
    private boolean translucentSupported;
    private boolean scrollEnabled = true;
    private int scrollOffset = 0;
    private int scrollBase = 0;
    private int scrollThreshold = 0;
    private int currentAlpha = 0;
    private int statusBarHeight;
    private boolean overlayReady;
    private View tabLayout;
    private View statusBarView;
    private View favoriteView;
    private View shareView;

    /**
     * The context is cast to Activity, so this behavior must be inflated with an Activity context.
     */
    public ReserveDetailBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        primaryColor = context.getResources().getColor(R.color.color_primary);
        translucentSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        int statusBarIdentifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = context.getResources().getDimensionPixelSize(statusBarIdentifier);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // A value of 2 is the vertical axis flag, so only vertical nested scrolls are followed.
        return scrollEnabled && nestedScrollAxes == 2;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        scrollBase = 0;
        scrollThreshold = PriceFormatter.getScreenHeight(activity) / 3;
        // The offset is summed across calls and never reset here, so it is the net distance
        // scrolled, with upward scrolls subtracting.
        scrollOffset += dyConsumed;
        if (scrollOffset <= scrollBase) {
            applyOverlayAlpha(child, 0);
            return;
        }
        // Fade in linearly between the base offset and the threshold
        if (scrollOffset > scrollBase && scrollOffset < scrollThreshold) {
            // Since the base is 0 this is offset/threshold*255; for a 1800px screen the threshold
            // is 600, and an offset of 150 gives 63.75, rounded to 64.
            int alpha = Math.round(((float) (scrollOffset - scrollBase) / scrollThreshold) * 255F);
            applyOverlayAlpha(child, alpha);
            return;
        }
        applyOverlayAlpha(child, 255);
    }

    /**
     * Tints the status bar area and the header with the primary color at the given alpha (0-255).
     */
    public void applyOverlayAlpha(View child, int alpha) {
        if (!translucentSupported) {
            return;
        }
        currentAlpha = alpha;
        // One-time setup: the header is pushed down by the status bar height, and the strip is
        // added to the content root to fill that gap.
        if (!overlayReady) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + statusBarHeight, lp.rightMargin, lp.bottomMargin);
            ViewGroup rootContainer = (ViewGroup) activity.findViewById(android.R.id.content);
            statusBarView = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(params);
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
            statusBarView.setBackgroundDrawable(gd);
            rootContainer.addView(statusBarView);
            tabLayout = child.findViewById(R.id.tab_layout);
            favoriteView = child.findViewById(R.id.reserve_favorite);
            shareView = child.findViewById(R.id.reserve_share);
            overlayReady = true;
        }
        // An INVISIBLE tab layout at alpha 0 receives no touches while faded out.
        tabLayout.setAlpha((float) alpha / 255);
        if (alpha <= 0) {
            tabLayout.setVisibility(View.INVISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        // Keeps the primary color's RGB and replaces only its alpha.
        statusBarView.setBackgroundColor(Color.argb(alpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)));
        // When fully transparent the header gets a clear background, and the buttons get their
        // round backgrounds back.
        if (alpha == 0) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
            gd.mutate();
            child.setBackgroundDrawable(gd);
            favoriteView.setBackgroundResource(R.drawable.shape_round_bg);
            shareView.setBackgroundResource(R.drawable.shape_round_bg);
        } else {
            child.setBackgroundColor(primaryColor);
            // mutate() gives each view its own drawable state before alpha is changed; the buttons
            // fade inversely, so alpha 64 leaves them at 191.
            child.getBackground().mutate().setAlpha(alpha);
            favoriteView.getBackground().mutate().setAlpha(255 - alpha);
            shareView.getBackground().mutate().setAlpha(255 - alpha);
        }
    }
}
