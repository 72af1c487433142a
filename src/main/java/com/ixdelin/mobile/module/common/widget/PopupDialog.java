/*
 * Dialog with the bottom-dialog style and no title; each setContentView(View) stretches the window
 * to full width, wraps its height and pins it to the bottom.
 */
package com.ixdelin.mobile.module.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdelin.mobile.module.common.R;

/** A dialog that rises from the bottom of the screen, full width, over a dimmed screen. */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context) {
        super(context, R.style.mcommon_bottom_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        // Only this View overload resizes the window; setContentView with a layout id, or with
        // LayoutParams, keeps the size the style gives.
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
