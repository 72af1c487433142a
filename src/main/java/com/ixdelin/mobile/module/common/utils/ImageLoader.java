package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture as a Bitmap for code that draws it itself (map markers), and starts a
 * {@link ImageLoader2} request for one that goes into a view. Both run on Universal Image Loader.
 */
public class ImageLoader {

    /** Gets the loaded picture, or null when it could not be loaded. */
    public interface ImageLoadListener {
        default void onBitmapLoaded(Bitmap bitmap) {
            onLoaded(bitmap);
        }

        default void onLoaded(Bitmap bitmap) {
        }
    }

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /** A view request for this address; see ImageLoader2. */
    public ImageLoader2 load(String url) {
        return ImageLoader2.with(context).load(url);
    }

    public void load(String url, ImageLoadListener listener) {
        loadBitmap(url, listener);
    }

    /** Loads the picture at this address (relative ones made full) and hands it on. */
    public void loadBitmap(String url, final ImageLoadListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            ImageLoader2.init(context);
        }
        if (TextUtils.isEmpty(url)) {
            listener.onBitmapLoaded(null);
            return;
        }
        loader.loadImage(ImageUrlUtils.normalize(url), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onBitmapLoaded(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onBitmapLoaded(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onBitmapLoaded(null);
            }
        });
    }
}
