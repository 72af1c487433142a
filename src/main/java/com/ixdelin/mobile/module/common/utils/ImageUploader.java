/*
 * Uploads a list of pictures one at a time, in list order. next walks the list by index: empty
 * entries are dropped and remote addresses kept. A local path is compressed on a new thread and
 * sent through CommonRequests, and its reply starts the next picture. When the index passes the
 * end, the collected addresses go to every registered callback on the main thread. One failure
 * ends the run with a failure call instead. start must be called after images and the callbacks
 * are set.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Uploads local pictures one after another: each is shrunk to fit 1920 x 1080 and 1 MB
 * (ImageCompressor), sent to the file store, and its address ("http://" + the returned url)
 * kept. When all are up the callback gets the addresses in the order of the pictures; the first
 * failure stops the run and is reported instead. Addresses that are already remote are kept as
 * they are.
 */
public class ImageUploader {

    /** Told the uploaded addresses, or that the upload failed; implement one name of each. */
    public interface UploadCallback {
        /**
         * Success goes onUploadSuccess, then onUploaded, then onSuccess, so an implementer
         * overrides any one of them. Overriding an earlier one stops the chain there.
         */
        default void onUploadSuccess(ArrayList<String> urls) {
            onUploaded(urls);
        }

        default void onUploaded(ArrayList<String> urls) {
            onSuccess(urls);
        }

        default void onSuccess(ArrayList<String> urls) {
        }

        /**
         * Failure runs the same chain: onUploadFailure, then onUploadFailed, then onError.
         */
        default void onUploadFailure() {
            onUploadFailed();
        }

        default void onUploadFailed() {
            onError();
        }

        default void onError() {
        }
    }

    /**
     * Separate interface; both it and an UploadCallback can be set, and both are told.
     */
    public interface Callback {
        void onSuccess(ArrayList<String> urls);

        void onFailure();
    }

    private final Context context;
    /**
     * Results are posted to the main looper, so callbacks may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> uploaded = new ArrayList<>();
    private UploadCallback uploadCallback;
    private Callback callback;
    /**
     * Position of the next picture to handle; it advances only after that picture is kept or
     * uploaded.
     */
    private int index;

    private ImageUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageUploader with(Context context) {
        return new ImageUploader(context);
    }

    public static ImageUploader create(Context context) {
        return new ImageUploader(context);
    }

    public ImageUploader images(List<String> paths) {
        // Cleared first, so a second call replaces the list; null leaves it empty, and start then
        // reports success with an empty list.
        images.clear();
        if (paths != null) images.addAll(paths);
        return this;
    }

    public ImageUploader setImages(List<String> paths) {
        return images(paths);
    }

    public ImageUploader upload(List<String> paths) {
        return images(paths);
    }

    public ImageUploader callback(UploadCallback callback) {
        this.uploadCallback = callback;
        return this;
    }

    public ImageUploader callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public ImageUploader listener(UploadCallback callback) {
        return callback(callback);
    }

    public ImageUploader setCallback(UploadCallback callback) {
        return callback(callback);
    }

    public ImageUploader upload(UploadCallback callback) {
        return callback(callback);
    }

    /** Starts the uploads. */
    public void start() {
        // Resets progress, so starting again redoes the whole list.
        index = 0;
        uploaded.clear();
        next();
    }

    public void upload() {
        start();
    }

    private void next() {
        if (index >= images.size()) {
            succeed();
            return;
        }
        final String path = images.get(index);
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            if (!TextUtils.isEmpty(path)) uploaded.add(path);
            index++;
            next();
            return;
        }
        // Compression and upload start off the calling thread; each local picture gets its own
        // thread, started only after the previous picture is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fits 1920 x 1080 either way round, turned upright, at most 1024 KB. An empty
                // result means the file could not be read.
                byte[] data = ImageCompressor.compress(path, 1920f, 1080f, true, 1024).toByteArray();
                if (data.length == 0) {
                    fail();
                    return;
                }
                CommonRequests.getInstance().uploadIcon(data, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            // The reply must be JSON with a "url" field; bad JSON or a missing
                            // field throws and ends the run as a failure.
                            String url = new JSONObject(new String(result.bytes())).getString("url");
                            uploaded.add(ImageUrlUtils.normalize(url));
                            // Moves to the next picture only after this one's address is stored,
                            // keeping results in list order.
                            index++;
                            next();
                        } catch (Exception e) {
                            fail();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        fail();
                    }
                });
            }
        }).start();
    }

    private void succeed() {
        // Copied so a later start, which clears uploaded, cannot change the list handed to
        // callbacks.
        final ArrayList<String> urls = new ArrayList<>(uploaded);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadCallback != null) uploadCallback.onUploadSuccess(urls);
                if (callback != null) callback.onSuccess(urls);
            }
        });
    }

    /**
     * Neither advances the index nor calls next, so the remaining pictures are not sent.
     */
    private void fail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadCallback != null) uploadCallback.onUploadFailure();
                if (callback != null) callback.onFailure();
            }
        });
    }
}
