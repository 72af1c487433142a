package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/* Stand-in for the Tencent X5 web core (an engine: plain stand-in). No X5 core is loaded here, so everything runs on the system WebView, as X5 itself falls back to when its core is missing. */
public final class QbSdk {
    private static boolean downloadWithoutWifi;

    private QbSdk() {
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** true when the X5 core is in use; always false here (system WebView). */
        void onViewInitFinished(boolean x5Core);
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
        downloadWithoutWifi = enabled;
    }

    /** Nothing to download or load: reports, on the main thread, that the system WebView is used. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
