/*
 * Runs the in-app update flow for an activity. init stores the calling mode and activity and
 * starts checkUpdate, which fetches the latest version and compares version codes. If a matching
 * APK was already downloaded, it offers to install it; otherwise it offers a download. A confirmed
 * download starts and binds AppUpdateServices, passing downloadCallback, and success leads to
 * installApk. On API 26+ installApk may first open the unknown-sources settings page, and the host
 * activity must forward its result to handleActivityResult. Forced updates close or redirect the
 * activity after cancel or after the installer launches. The single instance keeps the activity,
 * bean and bound service between these steps.
 */
package com.ixdelin.mobile.module.common.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.FileIntentUtils;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;

import java.io.File;
import java.io.FileInputStream;

public class AppUpdater {
    private static AppUpdater instance;
    private AppUpdateServices service;
    /**
     * Mode given to init. Value 1 also toasts "already latest" and shows the downloading dialog
     * when a download is already running; 0 stays silent in those cases.
     */
    private int source = 0;
    private AlertDialog updateDialog;
    private AlertDialog downloadDialog;
    private Context context;
    private AppUpdateBean updateBean;
    /**
     * Stops overlapping version requests; both request callbacks reset it.
     */
    private boolean checking;
    /**
     * Kept across the settings round trip so launchInstaller can run again from
     * handleActivityResult.
     */
    private String localApkPath;
    /**
     * Used for dialogs, string lookups and startActivityForResult; context holds the application
     * context for service and installer intents.
     */
    private BaseActivity activity;

    /**
     * 初始化
     */
    public void init(int source, BaseActivity activity) {
        // init must run before any other call, since every later step reads the activity and
        // context set here; a new call replaces them.
        this.source = source;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        checkUpdate();
    }

    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }
        return instance;
    }

    private AppUpdater() {
    }

    private void checkUpdate() {
        if (!AppInfo.canCheckUpdate(context)) {
            return;
        }
        if (checking) {
            return;
        }
        checking = true;
        // The server reply decides everything below; nothing happens if downloads or a valid
        // apk_url is missing, even in mode 1.
        CommonRequests.getInstance().getAppLastVersion("1", new ResponseHandler.ResultCallback<AppUpdateBean>() {
            @Override
            public void onSuccess(final AppUpdateBean appLastUpdate) {
                //版本比较
                if (appLastUpdate != null && appLastUpdate.downloads != null && ImageUrlUtils.isValidUrl(appLastUpdate.downloads.apk_url)) {
                    int currentVersion = AppInfo.getVersionCode(context);
                    // versionCode arrives as a string. Example: server "105" against installed 104
                    // means an update is offered.
                    int newVersion = Integer.parseInt(appLastUpdate.versionCode);
                    if (newVersion > currentVersion) {
                        //需要更新
                        updateBean = appLastUpdate;
                        AppUpdateBean localUpdate = getCachedUpdate();
                        if (localUpdate == null) {
                            showUpdateDialog();
                        } else {
                            // A cached APK is reused only if its saved versionCode string equals
                            // the server's. A cached "104" against a server "105" leads to a fresh
                            // download.
                            if (localUpdate.versionCode.equals(appLastUpdate.versionCode)) {
                                //需要安装
                                showInstallDialog(localUpdate.localApkPath);
                            } else {
                                showUpdateDialog();
                            }
                        }
                    } else {
                        //已经是最新版本,提示
                        if (source == 1) {
                            ToastUtils2.showToast(context, R.string.activity_app_version_lastest);
                        }
                    }
                }
                checking = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log(e.getMessage());
                checking = false;
            }
        });
    }

    /**
     * 弹出升级
     */
    private void showUpdateDialog() {
        // Nothing to offer until checkUpdate has stored a bean.
        if (updateBean == null) {
            return;
        }
        // Stops a second confirmation dialog from stacking on one that is showing.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        //服务已启动时不再弹出确认框
        if (source == 1 && service != null && service.isDownloading()) {
            onServiceReady();
            return;
        }
        if (source == 0 && service != null && service.isDownloading()) {
            return;
        }

        //弹出确认对话框
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title)
                .setPositiveButton(R.string.app_update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload();
                    }
                });
        // The force flag changes only the wording here; its effect is in the cancel handler, which
        // leaves the app.
        if (updateBean.force) {
            builder.setMessage(activity.getString(R.string.app_update_message_version) + updateBean.version + activity.getString(R.string.app_update_message_force));
        } else {
            builder.setMessage(activity.getString(R.string.app_update_message_version) + updateBean.version  + activity.getString(R.string.app_update_message_alert));
        }
        builder.setNegativeButton(R.string.app_update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (updateBean.force) {
                    exitAfterUpdate();
                }
            }
        });

        // Not cancelable, so the back key cannot dismiss it; the user must pick a button.
        updateDialog = builder.setCancelable(false).create();
        updateDialog.show();
    }

    /**
     * Receives the service once binding completes. It stores the instance, shows the dialog and
     * starts the download, in that order, so the flag is still false and the dialog appears in
     * both modes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppUpdateServices.LocalBinder binder = (AppUpdateServices.LocalBinder) service;
            AppUpdater.this.service = binder.getService();
            onServiceReady();
            AppUpdater.this.service.startDownload(updateBean, downloadCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the reference, so the next startDownload binds again.
            AppUpdater.this.service = null;
        }
    };

    /**
     * Shows the downloading dialog for a fresh download in either mode; for one already running,
     * only mode 1 shows it.
     */
    private void onServiceReady() {
        boolean downloading = service.isDownloading();
        if (downloading) {
            //已在下载时,只有手动检查需要提示下载的状态
            if (source == 1) {
                showDownloadingDialog();
            }
        } else {
            showDownloadingDialog();
        }
    }

    /**
     * Events come from the service's relay of ApkDownloader and update or close the downloading
     * dialog.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onDownloadSuccess(String path) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // Installs first, then unbinds and stops the service, which is finished with its work
            // by now.
            installApk(path);
            unbindAndStopService();
        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onProgress(int current) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                // Example: a percent of 45 appends "45%" to the progress text.
                downloadDialog.setMessage(context.getString(R.string.app_update_message_download_present)  + current + "%");
            }
        }

        @Override
        public void onDownloadError() {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.setMessage(context.getString(R.string.app_update_message_download_error));
                // Made cancelable so the back key can close it, since a forced-update dialog has
                // no button.
                downloadDialog.setCancelable(true);
            }
        }
    };

    /**
     * Without a bound service, it starts the service (as a foreground service on API 26+) so it
     * outlives unbinding, then binds; onServiceConnected continues the work later. With a bound
     * service, it goes on at once.
     */
    private void startDownload() {
        //启动服务,开始下载
        if (service == null) {
            Intent intent = new Intent(context, AppUpdateServices.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            onServiceReady();
            service.startDownload(updateBean, downloadCallback);
        }

    }

    //提示正在下载
    private void showDownloadingDialog() {
        // A forced update gets no OK button and cannot be cancelled, so the dialog stays until
        // success closes it or an error makes it cancelable.
        if (updateBean == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title) .setMessage(context.getString(R.string.app_update_message_downloading));
        if (!updateBean.force) {
            builder.setPositiveButton(context.getString(R.string.app_permission_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Each call replaces the field, and only the latest dialog gets progress updates.
        downloadDialog = builder.setCancelable(false).create();
        downloadDialog.show();
    }

    /**
     * 获取可能已经下载好的apk
     */
    private AppUpdateBean getCachedUpdate() {
        // Reads the JSON written by AppUpdateServices.saveUpdateInfo. It returns the bean only if
        // its APK file still exists. A read or parse failure, or a missing localApkPath (the File
        // constructor throws), gives null.
        String name = activity.getString(R.string.app_id);
        File file = new File(FileUtils.getDownloadDir(context), name);
        if (file.exists()) {
            try {
                String json = StreamUtils.readString(new FileInputStream(file));
                if (!TextUtils.isEmpty(json)) {
                    AppUpdateBean appUpdateBean = new Gson().fromJson(json, AppUpdateBean.class);
                    //检查文件是否存在
                    if (new File(appUpdateBean.localApkPath).exists()) {
                        return appUpdateBean;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 提示安装文件
     */
    private void showInstallDialog(final String apkPath) {
        // Needs the bean from checkUpdate for the version text and force flag.
        if (updateBean == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_update_title);
        builder.setCancelable(false);
        // A forced update gets no "later" button and cannot be cancelled, so installing is the
        // only way out.
        if (updateBean.force) {
            builder.setMessage(activity.getString(R.string.app_update_message_version) + updateBean.version + context.getString(R.string.app_update_message_force));
        } else {
            builder.setMessage(activity.getString(R.string.app_update_message_version) + updateBean.version  + context.getString(R.string.app_update_message_alert_install));
        }

        builder.setPositiveButton(context.getString(R.string.app_update_message_install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installApk(apkPath);
            }
        });
        if (!updateBean.force) {
            builder.setNegativeButton(context.getString(R.string.app_update_message_install_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Held in a local variable, so the updateDialog field and its showing check are
        // unaffected.
        AlertDialog updateDialog = builder.create();
        updateDialog.show();
    }

    public void installApk(String apkPath) {
        // Saved before any permission detour, because the settings screen returns through
        // handleActivityResult with no path.
        localApkPath = apkPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ installing other APKs needs the per-app unknown-sources permission.
            // Without it, the settings page for this package opens, and request code 31 must match
            // handleActivityResult.
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                launchInstaller();
            } else {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                activity.startActivityForResult(intent, 31);
            }
        } else {
            launchInstaller();
        }
    }

    private void launchInstaller() {
        // Does nothing if no path has been recorded or the file is gone.
        if (TextUtils.isEmpty(localApkPath)) {
            return;
        }
        File apkFile = new File(localApkPath);
        if (apkFile.exists()) {
            try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from the
                // application context, not from an activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FileIntentUtils.setDataAndType(context, install, "application/vnd.android.package-archive", apkFile, true);
                context.startActivity(install);
                // A forced update leaves the current screen as soon as the installer opens.
                if (updateBean.force) {
                    //强制更新了
                    exitAfterUpdate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Resumes installation only when the settings screen returns RESULT_OK for request code
        // 31.
        if (resultCode == Activity.RESULT_OK && requestCode == 31) {
            launchInstaller();
        }
    }

    private void exitAfterUpdate() {
        // The service is released before the activity goes away.
        unbindAndStopService();
        if (source == 1) {
            //手动检查时,跳到主界面
            final Intent open = new Intent();
            open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            open.setAction("ixdelin.action.goto");
            open.setData(Uri.parse(context.getString(R.string.app_id).concat("://com.ixdelin.main")));
            open.putExtra("close", true);
            activity.startActivity(open);
        } else {
            //直接关闭activity
            activity.finish();
        }
    }

    private void unbindAndStopService() {
        // If unbindService throws (it does when not bound), the exception is logged and
        // stopService and the null reset are skipped.
        try {
            context.unbindService(serviceConnection);
            Intent intent = new Intent(context, AppUpdateServices.class);
            context.stopService(intent);
            service = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
