package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Turns a loaded avatar or shop icon into a map marker of 40 dp.
 */
public class MapBitmapUtil {

    public static Bitmap createMarkerBitmap(Context context, Bitmap bitmap) {
        int size = DisplayUtils.dpToPx(context, 40);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
