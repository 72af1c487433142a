package com.ixdelin.mobile.module.common.ui.statusbar;

import android.app.Activity;
import android.view.WindowManager;

/** Status bar on API 19-20: made translucent over the content. */
class KitKatStatusBar {

    static void setStatusBarMode(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
