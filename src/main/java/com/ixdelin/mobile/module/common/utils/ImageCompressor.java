package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Shrinks pictures for upload and display: decodes them at a reduced size, turns them upright
 * from their EXIF orientation, scales them to fit a box (either way round) and writes them as JPEG
 * no bigger than a given number of kilobytes. {@link #outWidth} and {@link #outHeight} hold the
 * size of the last picture compressed.
 */
public class ImageCompressor {

    public static volatile int outWidth;
    public static volatile int outHeight;

    /**
     * The picture scaled to fit maxWidth x maxHeight (or maxHeight x maxWidth for a portrait
     * one), upright when rotate is set, as JPEG of at most maxKb kilobytes. An unreadable file
     * gives an empty stream.
     */
    public static ByteArrayOutputStream compress(String path, float maxWidth, float maxHeight, boolean rotate, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = scaled(path, maxWidth, maxHeight, rotate);
        if (bitmap == null) return out;
        outWidth = bitmap.getWidth();
        outHeight = bitmap.getHeight();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out;
    }

    /** The same, written to a file; false when the picture could not be read or written. */
    public static boolean compress(String path, File target, float maxWidth, float maxHeight, boolean rotate, int maxKb) {
        ByteArrayOutputStream data = compress(path, maxWidth, maxHeight, rotate, maxKb);
        if (data.size() == 0) return false;
        try (FileOutputStream out = new FileOutputStream(target)) {
            data.writeTo(out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The picture upright and scaled to fit width x height, or null when unreadable. */
    public static Bitmap compress(String path, int width, int height) {
        Bitmap bitmap = scaled(path, width, height, true);
        if (bitmap != null) {
            outWidth = bitmap.getWidth();
            outHeight = bitmap.getHeight();
        }
        return bitmap;
    }

    /** Decoded at the smallest power-of-two reduction still covering reqWidth x reqHeight. */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decode(String path, int reqWidth, int reqHeight) {
        return decodeBitmap(path, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        return decodeBitmap(path, reqWidth, reqHeight);
    }

    /** A picture from a content or file uri, reduced to about the screen size. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try {
            int reqWidth = context.getResources().getDisplayMetrics().widthPixels;
            int reqHeight = context.getResources().getDisplayMetrics().heightPixels;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a file extension is one of a picture (jpg, jpeg, png, gif, bmp, webp). */
    public static boolean isImageFormat(String extension) {
        if (extension == null) return false;
        String ext = extension.toLowerCase(Locale.US);
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp");
    }

    private static Bitmap scaled(String path, float maxWidth, float maxHeight, boolean rotate) {
        if (path == null || !new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int degrees = rotate ? exifDegrees(path) : 0;
        boolean swapped = degrees == 90 || degrees == 270;
        int w = swapped ? options.outHeight : options.outWidth;
        int h = swapped ? options.outWidth : options.outHeight;
        float boxW = w >= h ? Math.max(maxWidth, maxHeight) : Math.min(maxWidth, maxHeight);
        float boxH = w >= h ? Math.min(maxWidth, maxHeight) : Math.max(maxWidth, maxHeight);
        float scale = Math.min(1f, Math.min(boxW / w, boxH / h));

        options.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                Math.round((swapped ? h : w) * scale), Math.round((swapped ? w : h) * scale));
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) return null;

        int targetW = Math.max(1, Math.round(w * scale));
        int targetH = Math.max(1, Math.round(h * scale));
        Matrix matrix = new Matrix();
        if (degrees != 0) matrix.postRotate(degrees);
        int rotatedW = swapped ? decoded.getHeight() : decoded.getWidth();
        int rotatedH = swapped ? decoded.getWidth() : decoded.getHeight();
        matrix.postScale(targetW / (float) rotatedW, targetH / (float) rotatedH);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) decoded.recycle();
        return result;
    }

    private static int exifDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return sample;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
