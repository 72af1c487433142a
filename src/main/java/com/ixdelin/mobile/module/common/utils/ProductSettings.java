package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;

/**
 * Settings of the single-shop (product) home: with the transparent column its toolbar lies over
 * the content and the page draws its own status bar.
 */
public class ProductSettings {

    private ProductSettings() {
    }

    public static boolean hasOwnStatusBar() {
        return CommonApplication.getInstance().getResources().getBoolean(R.bool.transparentColumn);
    }
}
