package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the device's camera app: the picture goes to a new file of the app, and the
 * file's uri (whose getPath() is the file path) is returned for the caller's onActivityResult
 * under the given request code. Null when no camera app is there. The camera gets the file
 * through the app's FileProvider ("&lt;package&gt;.fileprovider") when the manifest declares one.
 */
public class CameraHelper {

    public static Uri takePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(activity.getFilesDir(), "pictures");
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output;
        try {
            output = android.support.v4.content.FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            output = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
        return Uri.fromFile(file);
    }

    public static Uri startCapture(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode);
    }

    public static Uri openCamera(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode);
    }
}
