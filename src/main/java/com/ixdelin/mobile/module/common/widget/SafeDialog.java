/*
 * A Dialog whose dismiss swallows any exception thrown while dismissing, so a failed dismissal
 * never reaches the caller.
 */
package com.ixdelin.mobile.module.common.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 安全dialog，防止crash
 */
public class SafeDialog extends Dialog {
    public SafeDialog(Context context) {
        super(context);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
