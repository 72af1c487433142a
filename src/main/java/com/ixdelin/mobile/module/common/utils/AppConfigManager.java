/*
 * Keeps one shared manager for the opening ad. load asks the server for the ad settings, saves
 * them as JSON in private preferences, and then either empties the ad folder or downloads the ad's
 * media into it; getAdvConfig reads the saved settings back. After init, a lifecycle callback
 * counts started activities. When that count rises from zero after the app has already started
 * once, it opens the ad screen if the folder holds a file. The leaving flag, set through any of
 * the setters, skips that one return and is cleared by it.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.AdvConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * The opening advertisement: {@link #load} fetches its settings and media into the ad folder,
 * {@link #getAdvConfig} gives the stored settings, and, once {@link #init} has run, the ad is
 * shown whenever the app comes back to the foreground. A screen that sends the user to the camera,
 * a picker or another app marks that first (setLaunchingExternal and its siblings), so coming back
 * from there shows no ad.
 */
public class AppConfigManager {

    private static final String FILE = "app_config";
    private static final String KEY_ADV = "adv_config";
    private static final String ADV_ACTIVITY = "com.ixdelin.mobile.module.common.activities.AdvActivity";

    /**
     * Built eagerly as the single instance, so the counter and the flag below are shared by every
     * caller.
     */
    private static final AppConfigManager instance = new AppConfigManager();

    /**
     * Activities between onActivityStarted and onActivityStopped; zero means no screen of the app
     * is visible.
     */
    private int startedCount;
    private boolean initialized;
    /**
     * Set before leaving for the camera, a picker or another app; the next return to the
     * foreground reads it and clears it.
     */
    private boolean leavingForExternal;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        // Registering the callback a second time would count each start twice, so later calls do
        // nothing.
        if (initialized) return;
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // False until the first start, so the cold launch shows no ad.
            private boolean everStarted;

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // Only the step from zero to one is a return to the foreground. Pressing home
                // drops the count to 0; reopening makes it 1, and with everStarted true the ad
                // opens. Moving between two screens keeps the count at 1 or above, so it opens no
                // ad.
                if (startedCount == 1) {
                    boolean comingBack = everStarted;
                    everStarted = true;
                    // No ad when the screen being started is the ad screen itself.
                    if (comingBack && !leavingForExternal && !ADV_ACTIVITY.equals(activity.getClass().getName())) {
                        showAdv(activity);
                    }
                    // Cleared on every return, whether or not the ad was shown, so one set covers
                    // only one trip away.
                    leavingForExternal = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Held at zero should a stop arrive without a matching start.
                if (startedCount > 0) startedCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Fetches the ad settings, stores them and refreshes the ad folder to match. */
    public void load(final Context context) {
        // The application context is used because the callbacks may run after the calling screen
        // is gone.
        final Context appContext = context.getApplicationContext();
        CommonRequests.getInstance().getAdvConfig(new ResponseHandler.ResultCallback<AdvConfig>() {
            @Override
            public void onSuccess(AdvConfig result) {
                // Saved before the enabled check, so getAdvConfig also reports a disabled ad.
                appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                        .putString(KEY_ADV, new Gson().toJson(result)).apply();
                // With the ad disabled or without media the folder is emptied, so showAdv finds no
                // file and opens nothing.
                if (!result.isEnabled() || TextUtils.isEmpty(result.getUrl())) {
                    clearDirectory(FileUtils.getAdvDirectory(appContext));
                    return;
                }
                downloadMedia(appContext, result.getUrl());
            }

            @Override
            public void onError(Throwable throwable) {
                AppInitializer.logError("adv config: " + throwable.getMessage());
            }
        });
    }

    /** The settings stored by the last load, or null before any. */
    public AdvConfig getAdvConfig(Context context) {
        // Null when nothing was saved yet, and also when the saved JSON no longer parses.
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_ADV, null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, AdvConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void downloadMedia(final Context context, final String url) {
        final File dir = FileUtils.getAdvDirectory(context);
        // The file name is the last path segment without its query: "img/splash.png?v=2" gives
        // "splash.png". A url ending in '/' gives an empty name, which is replaced by "adv".
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) name = "adv";
        final File target = new File(dir, name);
        // A non-empty file of the same name means this media is already there, so no request is
        // made.
        if (target.exists() && target.length() > 0) return;
        CommonRequests.getInstance().downloadImage(url, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody result) {
                // The body is copied on a new thread rather than on the thread the callback runs
                // on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Written in the folder's parent, so an unfinished file never sits in the
                        // folder that showAdv lists.
                        File part = new File(dir.getParentFile(), target.getName() + ".part");
                        try (InputStream in = result.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } catch (Exception e) {
                            // A failed copy drops the partial file and leaves the current ad in
                            // place.
                            part.delete();
                            AppInitializer.logError("adv download: " + e.getMessage());
                            return;
                        }
                        // The folder holds only the current ad: the old file goes first.
                        clearDirectory(dir);
                        // Moved in only after a complete copy and after the folder was emptied, so
                        // the folder ends up with just this file.
                        part.renameTo(target);
                    }
                }).start();
            }

            @Override
            public void onError(Throwable throwable) {
                AppInitializer.logError("adv download: " + throwable.getMessage());
            }
        });
    }

    /** Opens the ad screen when the ad folder holds a file. */
    private static void showAdv(Activity activity) {
        // Any file counts; a null list, when the folder cannot be read, opens nothing.
        File[] files = FileUtils.getAdvDirectory(activity).listFiles();
        if (files == null || files.length == 0) return;
        activity.startActivity(new Intent().setClassName(activity, ADV_ACTIVITY));
    }

    private static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only the direct entries are deleted; nothing is recursed into.
            file.delete();
        }
    }

    private void markLeaving(boolean leaving) {
        this.leavingForExternal = leaving;
    }

    /**
     * This and every setter below write the same single flag. Set it true before leaving the app;
     * the next return clears it, whichever setter was used.
     */
    public void setLaunchingExternal(boolean launching) {
        markLeaving(launching);
    }

    public void setCameraPending(boolean pending) {
        markLeaving(pending);
    }

    public void setTakingPhoto(boolean taking) {
        markLeaving(taking);
    }

    public void setInCameraMode(boolean inCamera) {
        markLeaving(inCamera);
    }

    public void setFlag(boolean flag) {
        markLeaving(flag);
    }

    public void setLeavingApp(boolean leaving) {
        markLeaving(leaving);
    }

    public void setOpeningCamera(boolean opening) {
        markLeaving(opening);
    }

    public void setReviewing(boolean reviewing) {
        markLeaving(reviewing);
    }

    public void setPickingImage(boolean picking) {
        markLeaving(picking);
    }
}
