package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.net.Uri;

/**
 * Takes a photo with the camera app into a new file of the app ({@link CameraHelper}); the file's
 * uri comes back for the result under the request code.
 */
public class PhotoUtils {

    private PhotoUtils() {
    }

    public static Uri takePhoto(Activity activity, int requestCode) {
        return CameraHelper.takePhoto(activity, requestCode);
    }

    public static Uri createCameraUri(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode);
    }

    public static Uri createImageUri(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode);
    }
}
