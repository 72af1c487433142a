/*
 * Builds one image request at a time for Universal Image Loader. The caller picks a source, turned
 * into a uri string, then sets the placeholder, error image, shape, fade and caching flags. into
 * then sets up the shared loader if needed and builds DisplayImageOptions from these flags, unless
 * options were given outright. It then hands the uri, view and options to the loader. Every
 * factory returns a new object, so settings never leak between requests.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

/**
 * Fluent image request on Universal Image Loader: pick a source (url, file, resource), set the
 * placeholder, error image, shape and caching, then {@link #into(ImageView)} shows it.
 * Every entry point (getInstance, with, create) starts a fresh request.
 */
public class ImageLoader2 {

    /**
     * Fade-in length in milliseconds; used only when fade is set and circle is not.
     */
    private static final int FADE_MILLIS = 300;

    /**
     * The application context, or null from getInstance and create; into then uses the view's
     * context to initialise the loader.
     */
    private Context context;
    private String uri;
    /**
     * When set, into uses these as they are and ignores the flags below, except that the scale
     * type is still set.
     */
    private DisplayImageOptions options;
    /**
     * 0 means no placeholder; into skips showImageOnLoading for it.
     */
    private int placeholderRes;
    /**
     * 0 means none, and into then falls back to the placeholder for failures and empty uris.
     */
    private int errorRes;
    private boolean resetBeforeLoading;
    private boolean circle;
    private boolean centerCrop;
    private boolean fade;
    /**
     * Both caches are on by default; skipMemoryCache touches only this flag, while skipCache and
     * cache set both.
     */
    private boolean memoryCache = true;
    private boolean diskCache = true;
    /**
     * ARGB_8888 uses 4 bytes per pixel; config() switches to RGB_565 at 2.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private ImageLoader2(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** Sets up the shared Universal Image Loader once, with memory and disk caches. */
    public static void init(Context context) {
        // Returns at once when the shared loader is already set up, so repeated calls cost
        // nothing.
        if (ImageLoader.getInstance().isInited()) return;
        // Below-normal thread priority keeps decoding off the UI's way. One cached size per uri in
        // memory, 50 MB on disk with MD5 file names. LIFO loads the most recently asked-for images
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static ImageLoader2 getInstance() {
        return new ImageLoader2(null);
    }

    public static ImageLoader2 with(Context context) {
        return new ImageLoader2(context);
    }

    public static ImageLoader2 create() {
        return new ImageLoader2(null);
    }

    /** Uses these options as they are; the other settings of the request are then ignored. */
    public ImageLoader2 options(DisplayImageOptions options) {
        this.options = options;
        return this;
    }

    public ImageLoader2 load(String url) {
        this.uri = toUri(url);
        return this;
    }

    public ImageLoader2 load(int resId) {
        // Resource id 0 means no source, so the view gets the empty-uri image.
        this.uri = resId == 0 ? null : "drawable://" + resId;
        return this;
    }

    public ImageLoader2 load(File file) {
        this.uri = file == null ? null : "file://" + file.getAbsolutePath();
        return this;
    }

    public ImageLoader2 loadResource(int resId) {
        return load(resId);
    }

    public ImageLoader2 url(String url) {
        return load(url);
    }

    public ImageLoader2 file(String path) {
        // An empty path is treated like a null file.
        return load(TextUtils.isEmpty(path) ? null : new File(path));
    }

    public ImageLoader2 placeholder(int resId) {
        this.placeholderRes = resId;
        return this;
    }

    public ImageLoader2 error(int resId) {
        this.errorRes = resId;
        return this;
    }

    /** Clears the view before loading, so a recycled view never shows the previous image. */
    public ImageLoader2 placeholderEnabled(boolean enabled) {
        this.resetBeforeLoading = enabled;
        return this;
    }

    public ImageLoader2 centerCrop() {
        return centerCrop(true);
    }

    public ImageLoader2 centerCrop(boolean crop) {
        this.centerCrop = crop;
        return this;
    }

    public ImageLoader2 crop(boolean crop) {
        return centerCrop(crop);
    }

    /** Avatar defaults: cropped to fill the view, decoded in the smaller RGB_565 format. */
    public ImageLoader2 config() {
        this.centerCrop = true;
        this.bitmapConfig = Bitmap.Config.RGB_565;
        return this;
    }

    public ImageLoader2 circle() {
        return circle(true);
    }

    public ImageLoader2 circle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public ImageLoader2 circleCrop() {
        return circle(true);
    }

    /** Shows the image as a circle (round markers and avatars). */
    public ImageLoader2 transform() {
        return circle(true);
    }

    public ImageLoader2 crossFade(boolean fade) {
        this.fade = fade;
        return this;
    }

    public ImageLoader2 animate(boolean animate) {
        return crossFade(animate);
    }

    public ImageLoader2 dontAnimate() {
        return crossFade(false);
    }

    public ImageLoader2 skipMemoryCache(boolean skip) {
        // Leaves the disk flag as it is.
        this.memoryCache = !skip;
        return this;
    }

    public ImageLoader2 skipCache(boolean skip) {
        this.memoryCache = !skip;
        this.diskCache = !skip;
        return this;
    }

    public ImageLoader2 cache(boolean cache) {
        this.memoryCache = cache;
        this.diskCache = cache;
        return this;
    }

    public ImageLoader2 setCacheEnabled(boolean enabled) {
        return cache(enabled);
    }

    public ImageLoader2 cacheable(boolean cacheable) {
        return cache(cacheable);
    }

    /** True for remote images, which are kept on disk; false for local files, which are not. */
    public ImageLoader2 option(boolean remote) {
        // Sets only the disk flag; memory caching stays as set.
        this.diskCache = remote;
        return this;
    }

    public void into(ImageView view) {
        if (view == null) return;
        // Sets up the loader lazily, so callers need not call init first.
        if (!ImageLoader.getInstance().isInited()) {
            init(context != null ? context : view.getContext());
        }
        // Circle images are always cropped to fill the view, since the circle is drawn from the
        // full view area.
        if (centerCrop || circle) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        DisplayImageOptions displayOptions = options;
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(memoryCache)
                    .cacheOnDisk(diskCache)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(resetBeforeLoading)
                    .bitmapConfig(bitmapConfig);
            if (placeholderRes != 0) builder.showImageOnLoading(placeholderRes);
            // Example: placeholder set and error 0 gives failRes = placeholder, so failures and
            // empty uris still show it.
            int failRes = errorRes != 0 ? errorRes : placeholderRes;
            if (failRes != 0) {
                builder.showImageOnFail(failRes).showImageForEmptyUri(failRes);
            }
            // Circle takes precedence; a circle image never fades in.
            if (circle) {
                builder.displayer(new CircleBitmapDisplayer());
            } else if (fade) {
                builder.displayer(new FadeInBitmapDisplayer(FADE_MILLIS));
            }
            displayOptions = builder.build();
        }
        // A null uri makes the loader show the empty-uri image (failRes) if one was set.
        ImageLoader.getInstance().displayImage(uri, view, displayOptions);
    }

    /** Plain paths become file uris; urls and uris with a scheme stay as they are. */
    private static String toUri(String url) {
        if (TextUtils.isEmpty(url)) return null;
        if (url.startsWith("/")) return "file://" + url;
        return url;
    }
}
