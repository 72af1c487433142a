/*
 * Android service, both started and bound, that runs an APK download through ApkDownloader and
 * keeps a foreground notification on API 26 and above. A client binds, gets the instance from
 * LocalBinder and calls startDownload. While a download is active, further calls only swap in the
 * new client callback. On success the update bean, now holding the local APK path, is saved as
 * JSON in the download directory, the client is told and the service stops itself. On failure it
 * also drops the foreground state before stopping and telling the client.
 */
package com.ixdelin.mobile.module.common.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUpdateServices extends Service {
    private IBinder binder = new LocalBinder();
    private boolean downloading;
    /**
     * Static, so every instance shares one lock, and each accessor also synchronizes on the
     * instance itself.
     */
    private static final Object LOCK = new Object();
    private DownloadCallback callback;

    public class LocalBinder extends Binder {
        public AppUpdateServices getService() {
            return AppUpdateServices.this;
        }
    }

    public synchronized boolean isDownloading() {
        synchronized (LOCK) {
            return downloading;
        }
    }

    public synchronized void setDownloading(boolean downloading) {
        synchronized (LOCK) {
            this.downloading = downloading;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26+ a service started with startForegroundService must call startForeground soon
        // after it starts, so the notification is posted as soon as the service is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. No work begins
        // here; downloads start only through startDownload.
        return START_STICKY;
    }

    public void startDownload(final AppUpdateBean updateBean, DownloadCallback callback) {
        // The callback is replaced before the busy check, so a client that rebinds during a
        // running download still gets that download's later events.
        this.callback = callback;

        if (isDownloading()) {
            return;
        }
        setDownloading(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        // Requires downloads and apk_url to be set; AppUpdater checks apk_url before it ever
        // stores a bean.
        final String apkUrl = updateBean.downloads.apk_url;
        final File saveDir = FileUtils.getDownloadDir(this);
        //清除旧文件
        deleteOldApk(saveDir);
        ApkDownloader.getInstance().download(apkUrl, saveDir.getPath(), new DownloadCallback() {
            @Override
            public void onDownloadSuccess(String path) {
                ToastUtils2.log("下载完成:"+ path);
                File apkFile = new File(path);
                // The info file is written and the client told only if the file is really there.
                // The busy flag is cleared and stopSelf called either way.
                if (apkFile.exists()) {
                    updateBean.localApkPath = path;
                    saveUpdateInfo(saveDir, updateBean);
                    if (AppUpdateServices.this.callback != null) {
                        AppUpdateServices.this.callback.onDownloadSuccess(path);
                    }
                }
                setDownloading(false);
                // A service that is also bound stays alive until its clients unbind; AppUpdater
                // unbinds after it receives success.
                stopSelf();
            }

            @Override
            public void onProgress(int current) {
                ToastUtils2.log("progress:"+current);
                if (AppUpdateServices.this.callback != null) {
                    AppUpdateServices.this.callback.onProgress(current);
                }
            }

            @Override
            public void onDownloadStart() {
                if (AppUpdateServices.this.callback != null) {
                    AppUpdateServices.this.callback.onDownloadStart();
                }
            }

            @Override
            public void onDownloadError() {
                ToastUtils2.log("下载失败");
                setDownloading(false);
                // Passing true also removes the notification.
                stopForeground(true);
                stopSelf();
                if (AppUpdateServices.this.callback != null) {
                    AppUpdateServices.this.callback.onDownloadError();
                }
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        // The channel id is the package name, and creating a channel that already exists just
        // updates it, so repeated calls are harmless. Lights and vibration are off even at high
        // importance.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final String channelId = getPackageName();
        String appName = AppInfo.getAppName(this);
        String message = appName + "正在下载升级文件...";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, appName,  NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(message);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification mNotification = new Notification.Builder(this).setContentTitle(appName).setContentText(message).setChannelId(channelId).build();
        // The notification id is fixed, so a second call replaces the same notification.
        startForeground(1, mNotification);
    }

    /**
     * 保存更新的信息到文件
     */
    private void saveUpdateInfo(File dir, AppUpdateBean updateBean) {
        // The file is named after the app_id string resource; deleteOldApk and
        // AppUpdater.getCachedUpdate use the same name in the same directory.
        String name = getString(R.string.app_id);
        FileOutputStream fos = null;
        try {
            File file = new File(dir, name);
            fos = new FileOutputStream(file);
            // The JSON includes localApkPath, which getCachedUpdate later checks for an existing
            // file.
            fos.write(new Gson().toJson(updateBean).getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除旧的更新信息文件
     */
    private void deleteOldApk(File saveDir) {
        String name = getString(R.string.app_id);
        File file = new File(saveDir, name);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the notification when the service is destroyed by any path.
            stopForeground(true);
        }
    }
}
