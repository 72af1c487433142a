package com.ixdelin.mobile.module.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Takes a photo for a fragment: the camera app writes into a new file of the app and its result
 * comes back to the fragment under the request code; the file's uri is returned (null when there
 * is no camera app).
 */
public class MediaUtils {

    private MediaUtils() {
    }

    public static Uri takePhoto(Fragment fragment, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (fragment.getActivity() == null || intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            return null;
        }
        File dir = fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(fragment.getActivity().getFilesDir(), "pictures");
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output;
        try {
            output = android.support.v4.content.FileProvider.getUriForFile(fragment.getActivity(),
                    fragment.getActivity().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            output = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, requestCode);
        return Uri.fromFile(file);
    }
}
