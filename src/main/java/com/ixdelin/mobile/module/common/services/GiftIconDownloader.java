package com.ixdelin.mobile.module.common.services;

import android.content.Context;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Downloads gift icons into app-private files on a single background thread, skipping any icon
 * already saved under the same file name.
 */
public class GiftIconDownloader {

    private List<Gift> gifts;
    private IconSavedListener callback;
    private Context context;
    private ExecutorService executor;

    /**
     * Guards finishedCount, which the download tasks update from the executor thread.
     */
    private Object lock = new Object();

    private int finishedCount = 0;

    public interface IconSavedListener {
        void onIconSaved(String id, String fileName);
    }

    public void loadGifts(Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        this.context = context;
        CommonRequests.getInstance().getGiftInfo(new ResponseHandler.ResultCallback<MaxResponse<Gift>>() {
            @Override
            public void onSuccess(MaxResponse<Gift> response) {
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    // Replaces any gifts added earlier with the server list.
                    gifts = new ArrayList<>();
                    gifts.addAll(response.getResults());
                    downloadAll();
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public void addGifts(Context context, List<Gift> gifts, IconSavedListener callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        this.context = context;
        if (this.gifts == null) {
            this.gifts = new ArrayList<>();
        }
        // Appends, and downloadAll resubmits every gift in the list, including earlier ones; files
        // already saved are skipped in downloadIcon.
        this.gifts.addAll(gifts);
        downloadAll();
        this.callback = callback;
    }


    public void downloadAll() {
        for (final Gift gift : gifts) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadIcon(gift);
                    }
                });
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                ToastUtils2.log("thread pool rejected error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String downloadIcon(Gift gift) {
        URL url;
        HttpURLConnection urlConnection = null;
        FileOutputStream outputStream = null;
        InputStream in;
        String iconUrl = gift.getIcon();
        // The last path segment of the icon URL is the file name, e.g. ".../a/b/star.png" gives
        // "star.png"; icons with the same name share one file.
        String fileName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);

        File targetFile = context.getFileStreamPath(fileName);

        try {
            // Icons already saved locally are not downloaded again
            if (targetFile == null || !targetFile.exists()) {
                url = new URL(ImageUrlUtils.getSizedUrl(context, iconUrl, 80, 80));
                urlConnection = (HttpURLConnection) url.openConnection();

                in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                int c = 0;
                // Copies byte by byte; the 8192-byte buffer keeps each read() from going to the
                // network.
                while ((c = in.read()) != -1) {
                    outputStream.write(c);
                }

                // Counted only after a completed download; skipped and failed icons never increase
                // finishedCount.
                onDownloadDone();
                if (callback != null) {
                    callback.onIconSaved(gift.getObjectId(), fileName);
                }

                return fileName;
            }
        } catch (IOException e) {
            ToastUtils2.log("download " + gift.getIcon() + " error");
            // Removes the partial file so a later attempt does not treat it as already downloaded.
            if (targetFile.exists()) {
                targetFile.delete();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException e) {
                    ToastUtils2.log("Error in downloadBitmap - " + e);
                }
            }
        }
        return null;
    }

    private void onDownloadDone() {
        synchronized (lock) {
            finishedCount++;
            // Once every gift has finished, the executor is shut down and later submissions are
            // rejected.
            if (finishedCount == gifts.size()) {
                ToastUtils2.log("download finished total " + finishedCount);
                executor.shutdownNow();
            }
        }
    }
}
