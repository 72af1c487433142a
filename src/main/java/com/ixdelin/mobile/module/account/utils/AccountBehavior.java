/*
 * A CoordinatorLayout behavior that fades the attached view and an added status-bar strip from
 * transparent to the highlight colour as vertical nested scrolling builds up. onNestedScroll keeps
 * a running total of consumed vertical scroll and turns it into an alpha from 0 to 255.
 * updateViewAlpha then applies that alpha. On its first call it also pushes the child down by the
 * status-bar height and appends a strip of that height to the activity's content view. Nothing
 * changes below KitKat.
 */
package com.ixdelin.mobile.module.account.utils;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class AccountBehavior extends CoordinatorLayout.Behavior<View> {
    private Activity activity;
    private boolean scrollEnabled = true;
    private int scrolledDistance = 0;
    private int scrollBase = 0;
    private int fadeThreshold = 0;
    private int currentAlpha = 0;
    private boolean statusBarAdded = false;
    private View statusBar;
    private boolean translucentSupported;
    private int highColor;
    private int statsHeight;

    /**
     * The context must be an Activity, because the cast fails otherwise. The status-bar height is
     * read from the platform's own "status_bar_height" dimension.
     */
    public AccountBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity) context;
        highColor = context.getResources().getColor(R.color.text_color_high_light);
        translucentSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statsHeight = context.getResources().getDimensionPixelSize(resourceId);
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
        // Only a nested scroll on exactly the vertical axis is accepted, so horizontal or mixed
        // scrolls never reach onNestedScroll.
        return (scrollEnabled && nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // The total can go negative on scrolls back up, and any total at or below zero gives alpha
        // 0. Example: with a threshold of 600, a total of 300 gives round(300 / 600 × 255) = 128,
        // and 600 or more gives 255.
        int alpha = 0;
        scrollBase = 0;
        fadeThreshold = (PriceFormatter.getScreenHeight(activity)) / 3;
        scrolledDistance += dyConsumed;
        if (scrolledDistance > scrollBase) {
            if (scrolledDistance > scrollBase && scrolledDistance < fadeThreshold) {
                alpha = Math.round((float) (scrolledDistance - scrollBase) / fadeThreshold * 255f);
                updateViewAlpha(child, alpha);
                return;
            }
            if (scrolledDistance >= fadeThreshold) {
                alpha = 255;
            }
        }
        updateViewAlpha(child, alpha);
    }

    /**
     * The first call adds the strip even when alpha is 0. Later calls only recolour it, and
     * statusBarAdded keeps the margin from being added twice.
     */
    public void updateViewAlpha(View child, int alpha) {
        if(!translucentSupported) return;
        currentAlpha = alpha;
        if (!statusBarAdded) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin + statsHeight, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            statusBar = new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statsHeight);
            statusBar.setLayoutParams(lp);

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x00000000, 0x00000000});
            statusBar.setBackgroundDrawable(gradientDrawable);
            content.addView(statusBar);
            statusBarAdded = true;
        }

        statusBar.setBackgroundColor(Color.argb(alpha, Color.red(highColor), Color.green(highColor), Color.blue(highColor)));

        if (alpha == 0) {
            GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x00000000, 0x00000000});
            // Mutating the drawables keeps the alpha change on this view only, so it does not
            // reach other users of the same drawable.
            backgroundDrawable.mutate();
            child.setBackgroundDrawable(backgroundDrawable);
        } else {
            child.setBackgroundColor(highColor);
            child.getBackground().mutate().setAlpha(alpha);
        }
    }
}
