package com.ixdelin.mobile.module.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * dp to pixel conversion and the soft keyboard: show, hide, and the height an input panel
 * takes before the keyboard has been measured.
 */
public class DensityUtils {

    /** Height of the soft keyboard before the first measure, in dp. */
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 260;

    public static int dpToPx(Context context, float dp) {
        return Math.round(dpFloatToPx(context, dp));
    }

    public static float dpFloatToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getKeyboardHeight(Context context) {
        return dpToPx(context, DEFAULT_KEYBOARD_HEIGHT_DP);
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    /** Focuses the view and opens the keyboard once the view is laid out. */
    public static void requestSoftInput(final View view) {
        if (view == null) return;
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view);
            }
        });
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }
}
