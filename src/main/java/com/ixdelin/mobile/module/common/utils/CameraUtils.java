/*
 * Four static aliases, each passing its activity and request code straight to
 * CameraHelper.takePhoto and returning that uri. Callers get the same capture under any of these
 * names, and the same null when there is no camera app.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.net.Uri;

/** The camera calls under their other names; see {@link CameraHelper}. */
public class CameraUtils {

    public static Uri takePhoto(Activity activity, int requestCode) {
        return CameraHelper.takePhoto(activity, requestCode);
    }

    public static Uri openCamera(Activity activity, int requestCode) {
        return CameraHelper.takePhoto(activity, requestCode);
    }

    public static Uri createCaptureUri(Activity activity, int requestCode) {
        return CameraHelper.takePhoto(activity, requestCode);
    }

    public static Uri createCameraUri(Activity activity, int requestCode) {
        return CameraHelper.takePhoto(activity, requestCode);
    }
}
