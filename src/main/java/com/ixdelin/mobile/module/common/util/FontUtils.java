package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's own typeface, "fonts/app.ttf" in the assets, put on text views. Without that asset
 * the system typeface stays.
 */
public class FontUtils {

    private static final String FONT_ASSET = "fonts/app.ttf";
    private static Typeface typeface;
    private static boolean looked;

    private FontUtils() {
    }

    public static void applyFont(Context context, TextView textView) {
        if (!looked) {
            looked = true;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
