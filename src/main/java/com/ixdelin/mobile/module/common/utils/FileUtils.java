package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's working folders, each under the app's own files or cache folder and made when
 * missing.
 */
public class FileUtils {

    /** A folder of that name under the app's files folder. */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Images the app keeps, such as chat backgrounds. */
    public static File getImageDir(Context context) {
        return getDirectory(context, "images");
    }

    /** Downloads, such as update packages and their descriptions. */
    public static File getDownloadDir(Context context) {
        return getDirectory(context, "download");
    }

    /** The launch advertisement media; empty when there is none. */
    public static File getAdvDirectory(Context context) {
        return getDirectory(context, "adv");
    }

    /** A new file for a transcoded video, named by the current time so each run gets its own. */
    public static File getTranscodeOutputFile(Context context) {
        File dir = new File(context.getCacheDir(), "transcode");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
    }
}
