package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelin.mobile.module.common.R;

/**
 * Colours the status bar. The content is laid out under the system status bar, and a view of the
 * status bar's height (id {@link #STATUS_BAR_ID}) is put into the window's decor view in its
 * place and coloured: alpha is the opacity of the colour, 0 transparent to 255 solid. A toolbar
 * given is moved down by the status bar's height once, so it sits below the bar; without one the
 * content keeps clear of the bar.
 */
public class StatusBarUtils {

    public static final int STATUS_BAR_ID = R.id.mcommon_fake_status_bar;
    public static final int statusBarViewId = STATUS_BAR_ID;

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        return PriceFormatter.getStatusBarHeight(context);
    }

    private static int withAlpha(int color, int alpha) {
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    private static View statusBarView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View bar = decor.findViewById(STATUS_BAR_ID);
        if (bar == null) {
            bar = new View(activity);
            bar.setId(STATUS_BAR_ID);
            decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        }
        return bar;
    }

    private static void layoutUnderStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private static void padBelowStatusBar(View view) {
        if (view == null || view.getTag(R.id.mcommon_fake_status_bar) != null) return;
        view.setTag(R.id.mcommon_fake_status_bar, Boolean.TRUE);
        int height = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    private static void fitContent(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(true);
            if (root instanceof ViewGroup) ((ViewGroup) root).setClipToPadding(true);
        }
    }

    /**
     * The status bar in the colour at the opacity; the toolbar (or the content) below it.
     */
    public static void setStatusBar(Activity activity, int alpha, int color, View toolbar) {
        layoutUnderStatusBar(activity);
        statusBarView(activity).setBackgroundColor(withAlpha(color, alpha));
        if (toolbar != null) {
            padBelowStatusBar(toolbar);
        } else {
            fitContent(activity);
        }
    }

    public static void setColor(Activity activity, int alpha, int color, View toolbar) {
        setStatusBar(activity, alpha, color, toolbar);
    }

    public static void setStatusBarColor(Activity activity, int alpha, int color, View toolbar) {
        setStatusBar(activity, alpha, color, toolbar);
    }

    public static void setTranslucentStatusBar(Activity activity, int alpha, int color, View toolbar) {
        setStatusBar(activity, alpha, color, toolbar);
    }

    /**
     * Follows a scroll: the bar's colour at the new opacity.
     */
    public static void updateStatusBar(Activity activity, int alpha, int color, View toolbar) {
        setStatusBar(activity, alpha, color, toolbar);
    }

    /**
     * The content runs under a fully transparent status bar.
     */
    public static void setTranslucent(Activity activity) {
        layoutUnderStatusBar(activity);
        statusBarView(activity).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The content runs under the status bar, which is black at the given opacity.
     */
    public static void setTranslucentStatus(Activity activity, int alpha) {
        layoutUnderStatusBar(activity);
        statusBarView(activity).setBackgroundColor(withAlpha(Color.BLACK, alpha));
    }

    /**
     * The bar black at the given opacity; with lightIcons 1 its icons are drawn light, with 0 dark.
     */
    public static void setStatusBarAlpha(Activity activity, int alpha, int lightIcons) {
        setTranslucentStatus(activity, alpha);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightIcons == 1 ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * For a screen with a drawer: the bar in the colour darkened by alpha (0 keeps the colour, 255
     * gives black); the drawer's content keeps clear of the bar.
     */
    public static void setColorForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        float keep = 1 - Math.max(0, Math.min(255, alpha)) / 255f;
        int darkened = Color.rgb((int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5));
        layoutUnderStatusBar(activity);
        statusBarView(activity).setBackgroundColor(darkened);
        if (drawerLayout != null && drawerLayout.getChildCount() > 0) {
            drawerLayout.setFitsSystemWindows(false);
            View content = drawerLayout.getChildAt(0);
            content.setFitsSystemWindows(true);
            if (content instanceof ViewGroup) ((ViewGroup) content).setClipToPadding(true);
        }
    }
}
