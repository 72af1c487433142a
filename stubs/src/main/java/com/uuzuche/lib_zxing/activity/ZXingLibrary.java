package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/* Stand-in for the lib_zxing QR helper (not on Maven Central). QR codes are made and read for real with ZXing core (served); the camera scanner (a device) is a plain stand-in that shows an empty preview and reads nothing. */
public final class ZXingLibrary {
    private static float density = 1f;

    private ZXingLibrary() {
    }

    /** Records the screen density the scanner frame is sized by. */
    public static void initDisplayOpinion(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        return density;
    }
}
