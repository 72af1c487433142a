/*
 * Downloads one file over HTTP with OkHttp and writes it into a given directory, naming it after
 * the last path segment of the URL. The network work runs on OkHttp's background thread, and every
 * event (start, percent progress, saved path, failure) is sent as a Message to a Handler. The
 * Handler's handleMessage passes each event to the DownloadCallback stored by the latest download
 * call. One shared instance comes from getInstance, and each download call replaces the stored
 * callback.
 */
package com.ixdelin.mobile.module.common.update;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloader {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ApkDownloader instance;

    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    private ApkDownloader() {

    }

    /**
     * Written by download and read by the Handler when a message arrives, so events go to
     * whichever callback was passed most recently.
     */
    DownloadCallback callback;

    /**
     * The read timeout is an hour so that a slow body stream of a large file is not cut off, while
     * connecting and writing the request may take at most a minute each.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.MINUTES)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * instance, so callbacks run on that thread rather than on OkHttp's network thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 is failure, 1 is progress with an Integer percent in obj, 2 is
            // success with the saved file's absolute path in obj, and 3 is start.
            switch (msg.what) {
                case 0:
                    callback.onDownloadError();
                    break;
                case 1:
                    callback.onProgress((Integer) msg.obj);
                    break;
                case 2:
                    callback.onDownloadSuccess((String) msg.obj);
                    break;
                case 3:
                    callback.onDownloadStart();
                    break;
                default:
                    break;
            }

        }
    };

    public void download(final String url, final String saveDir, DownloadCallback callback) {
        this.callback = callback;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).
                enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A connection-level failure sends only the error code; no start message
                        // comes before it.
                        Message message = Message.obtain();
                        message.what = 0;
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;

                        // The start message goes out before the status check, so a non-2xx reply
                        // produces start followed by error.
                        Message startMsg = Message.obtain();
                        startMsg.what = 3;
                        handler.sendMessage(startMsg);
                        try {
                            File file = new File(saveDir, getFileName(url));
                            // An existing file with the same name is removed first, so the new
                            // bytes never mix with an older download.
                            if (file.exists()) {
                                file.delete();
                            }
                            // Throwing here sends control to the catch block below, which reports
                            // code 0.
                            if (!response.isSuccessful()) {
                                response.close();
                                throw new IOException("Unexpected code " + response.code());
                            }
                            is = response.body().byteStream();
                            // OkHttp returns -1 when the length is unknown; the total > 0 test
                            // below then stops any progress messages.
                            long total = response.body().contentLength();
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            int last = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                //避免重复刷新progress
                                final int current = (int) ((sum * 1.0f / total) * 100);
                                // Only a change in the whole percent sends a message, so a
                                // download produces at most about a hundred progress events
                                // instead of one per 2048-byte read.
                                if (total > 0 && current != last) {
                                    last = current;
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    message.obj = current;
                                    handler.sendMessage(message);
                                }
                            }
                            fos.flush();
                            // Success is reported only after the whole body has been read and
                            // flushed.
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = file.getAbsolutePath();
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            // Any exception reports failure: a bad status, a read error or a write
                            // error.
                            Message message = Message.obtain();
                            message.what = 0;
                            handler.sendMessage(message);
                        } finally {
                            // Both streams are closed on every path, and errors during close are
                            // ignored.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });
    }

    public String getFileName(String urlPath) {
        return urlPath.substring(urlPath.lastIndexOf("/") + 1);
    }
}
