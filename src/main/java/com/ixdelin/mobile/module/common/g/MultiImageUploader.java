package com.ixdelin.mobile.module.common.g;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.ImageUploader;

import java.util.List;

/**
 * Uploads several local pictures one after another through {@link ImageUploader} and hands back
 * their addresses in order, or the failure.
 */
public class MultiImageUploader {

    /** Told the uploaded addresses (onSuccess) or the failure (onError). */
    public interface UploadCallback extends ImageUploader.UploadCallback {
    }

    private final ImageUploader uploader;

    private MultiImageUploader(Context context) {
        uploader = ImageUploader.with(context);
    }

    public static MultiImageUploader with(Context context) {
        return new MultiImageUploader(context);
    }

    public MultiImageUploader setImages(List<String> paths) {
        uploader.setImages(paths);
        return this;
    }

    public MultiImageUploader setCallback(UploadCallback callback) {
        uploader.setCallback(callback);
        return this;
    }

    public void upload() {
        uploader.upload();
    }
}
