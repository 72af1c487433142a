/*
 * Makes the status bar transparent and drawn by the app, with the layout extending under it; dark
 * icons come on only when asked for and the system supports them.
 */
package com.ixdelin.mobile.module.common.ui.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar on API 21+: drawn by the app, transparent over the content, dark icons on request (23+). */
class LollipopStatusBar {

    static void setStatusBarMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        // The translucent flag would keep a system-drawn scrim, so it is cleared before the
        // transparent color is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
