/*
 * Downloads the resource zip whose URL LaunchActivity passes in, unpacks it into the app's custom
 * directory and then enters the app. Download progress and status arrive through DownloadCallback
 * and update the progress bar and message. A failed download shows an area with retry and enter
 * buttons. Unpacking runs on a background thread and returns to the UI thread only to enter the
 * app. The zip URL is stored only after a full unpack, and LaunchActivity compares against it to
 * decide whether to come here again.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.update.ApkDownloader;
import com.ixdelin.mobile.module.common.update.DownloadCallback;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ph.xph.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadResActivity extends BaseActivity {

    private String zipUrl;
    private String zipFileName;
    private String unzipDir;
    private ProgressBar downloadProgress;
    private TextView messageView;
    private View failedArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_load_res);
        zipUrl = getIntent().getStringExtra("intent_key_zip_url");
        // The name after the last slash, e.g. pack.zip for .../files/pack.zip. unzip opens the
        // file of this name inside unzipDir.
        zipFileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
        unzipDir = FileUtils.getDirectory(this, "custom").getAbsolutePath();
        ToastUtils2.log("download url : " + zipUrl);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        messageView = (TextView) findViewById(R.id.handle_message);
        failedArea = findViewById(R.id.failed_area);
        // Retry repeats the whole download; enter skips the resources and opens the guide or
        // MainActivity.
        findViewById(R.id.retry).setOnClickListener(view -> onRetryClick(view));
        findViewById(R.id.enter).setOnClickListener(view -> onEnterClick(view));
        startDownload();

    }

    private void onRetryClick(View v) {
        startDownload();
    }

    private void onEnterClick(View v) {
        enterApp();
    }

    private void startDownload() {
        ApkDownloader.getInstance().download(zipUrl, unzipDir, new DownloadCallback() {
            @Override
            public void onDownloadSuccess(String path) {
                ToastUtils2.log("download zip success : " + path);
                messageView.setText(R.string.unzip_start);
                // Unpacking starts as soon as the download reports success.
                unzip();
            }

            @Override
            public void onProgress(int progress) {
                downloadProgress.setProgress(progress);
            }

            @Override
            public void onDownloadStart() {
                ToastUtils2.log("download zip start");
                messageView.setText(R.string.zip_download_start);
                downloadProgress.setProgress(0);
            }

            @Override
            public void onDownloadError() {
                ToastUtils2.log("download zip failed");
                messageView.setText(R.string.zip_download_failed);
                // Shows the retry and enter buttons.
                failedArea.setVisibility(View.VISIBLE);
            }
        });
    }

    private void unzip() {
        // File work runs off the main thread; the lambda posted with runOnUiThread is what starts
        // the next screen.
        new Thread() {
            @Override
            public void run() {
                ZipInputStream in = null;
                FileOutputStream outputStream = null;
                try {
                    ToastUtils2.log("unzip start");
                    in = new ZipInputStream(new FileInputStream(unzipDir.concat("/").concat(zipFileName)));
                    byte[] buffer = new byte[8 * 1024];
                    // Canonical paths resolve .. segments, so every entry's target is compared
                    // against the same resolved base.
                    String basePath = new File(unzipDir).getCanonicalPath();
                    ZipEntry entry;
                    boolean anyEntry = false;
                    while ((entry = in.getNextEntry()) != null) {
                        anyEntry = true;
                        // Ensure directory exists
                        File targetFile = new File(unzipDir, entry.getName());
                        // Reject entries that would land outside the target directory
                        String targetPath = targetFile.getCanonicalPath();
                        // An entry named ../x resolves to the parent of unzipDir, passes neither
                        // test, and stops the whole unpack through the catch below.
                        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                            throw new FileNotFoundException("Invalid zip entry: " + entry.getName());
                        }
                        ToastUtils2.log("unzip file : " + targetFile.getAbsolutePath());
                        // Parent directories are created for files as well, since a zip need not
                        // list directory entries before the files inside them.
                        final File dir = entry.isDirectory() ? targetFile : targetFile.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " +
                                    dir.getAbsolutePath());
                        }
                        if (entry.isDirectory()) {
                            continue;
                        }
                        // An existing file of the same name is overwritten.
                        outputStream = new FileOutputStream(targetFile);
                        // Transfer bytes from the ZIP file to the output file
                        int len;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies just one file.
                        while ((len = in.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.close();
                        // Cleared after closing so the cleanup steps do not close the same stream
                        // again.
                        outputStream = null;
                    }
                    // A download that is no zip at all (an error page) reads as a zip without
                    // entries, so that still fails; a zip of directories alone unpacks.
                    if (!anyEntry) {
                        throw new FileNotFoundException("No zip entries");
                    }
                    // Close the streams
                    in.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    ToastUtils2.log("unzip success");
                    // Saving the URL only here means a failed or interrupted unpack is retried on
                    // the next launch.
                    ActivityUtil.putString(LoadResActivity.this, "custom", "zipUrl", getIntent().getStringExtra("intent_key_zip_url"));
                    runOnUiThread(() -> enterApp());
                } catch (Exception e) {
                    ToastUtils2.log("unzip failed");
                    try {
                        in.close();
                        outputStream.close();
                    } catch (Exception e1) {
                    }
                    ToastUtils2.showToast(LoadResActivity.this, R.string.unzip_error);
                    finish();
                }

            }
        }.start();
    }

    private void enterApp() {
        // Same choice as LaunchActivity's launch: the guide opens only for a new version code with
        // guide_image_0 present.
        int guideResId = getResources().getIdentifier("guide_image_0", "mipmap", getPackageName());
        if (!GuideActivity.isVersionCurrent(getApplicationContext()) && guideResId != 0) {
            startActivity(new Intent(getApplicationContext(), GuideActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        finish();
    }
}
