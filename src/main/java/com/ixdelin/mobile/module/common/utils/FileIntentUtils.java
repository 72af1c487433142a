package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Puts a file into an intent for another app: through the app's FileProvider
 * ("&lt;package&gt;.fileprovider", with read and, when asked, write permission granted) when the
 * manifest declares one, else as a file uri.
 */
public class FileIntentUtils {

    private FileIntentUtils() {
    }

    public static void setDataAndType(Context context, Intent intent, String type, File file, boolean writable) {
        Uri uri;
        try {
            uri = android.support.v4.content.FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writable) intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
    }
}
