/*
 * Chooses a status bar routine according to the Android version.
 */
package com.ixdelin.mobile.module.common.ui.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarHelper {

    /**
     * 按系统版本设置状态栏模式
     */
    public static void setStatusBarMode(Activity activity, boolean darkMode) {
        // API 21 and up passes darkMode to LollipopStatusBar. API 19 and 20 call KitKatStatusBar,
        // which takes no mode. Older versions are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LollipopStatusBar.setStatusBarMode(activity, darkMode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KitKatStatusBar.setStatusBarMode(activity);
        }
    }
}
