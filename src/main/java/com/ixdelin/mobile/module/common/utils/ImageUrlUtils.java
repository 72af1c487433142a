package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Image and file addresses. The server hands out addresses without a scheme ("host/path/a.jpg"),
 * which is also how they are stored; for showing, they get "http://" in front, and a sized copy
 * is asked for with an "imageView2" query (mode 1 crops to width and height, mode 2 fits one
 * side), the sizes given in dp and sent in pixels. Local paths and addresses that carry a
 * query already stay as they are.
 */
public class ImageUrlUtils {

    // ---- full addresses ----

    /** An address with a scheme: "//host/p" and "host/p" become "http://host/p". */
    public static String normalize(String url) {
        if (url == null) return null;
        String u = url.trim();
        if (u.length() == 0) return u;
        if (hasScheme(u)) return u;
        if (u.startsWith("//")) return "http:" + u;
        if (u.startsWith("/")) return u; // a local file path
        return "http://" + u;
    }

    public static String normalizeUrl(String url) {
        return normalize(url);
    }

    public static String getFullUrl(String url) {
        return normalize(url);
    }

    public static String toFullUrl(String url) {
        return normalize(url);
    }

    public static String formatUrl(String url) {
        return normalize(url);
    }

    public static String getImageUrl(String url) {
        return normalize(url);
    }

    public static String getUrl(String url) {
        return normalize(url);
    }

    public static String buildUrl(String url) {
        return normalize(url);
    }

    public static String buildImageUrl(String url) {
        return normalize(url);
    }

    public static String getResolvedUrl(String url) {
        return normalize(url);
    }

    // ---- stored form ----

    /** The stored form of an address: without its scheme, "http://host/p" gives "host/p". */
    public static String getRelativePath(String url) {
        if (url == null) return null;
        String u = url.trim();
        int scheme = u.indexOf("://");
        if (scheme > 0 && (u.startsWith("http") || u.startsWith("HTTP"))) {
            u = u.substring(scheme + 3);
        } else if (u.startsWith("//")) {
            u = u.substring(2);
        }
        return u;
    }

    public static String extractImageKey(String url) {
        return getRelativePath(url);
    }

    public static String cleanUrl(String url) {
        return getRelativePath(url);
    }

    // ---- checks ----

    /** True for an http(s) address or a scheme-less "host/path" one. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String u = normalize(url);
        return (u.startsWith("http://") || u.startsWith("https://")) && u.indexOf('.') > 0 && !u.contains(" ");
    }

    public static boolean checkUrl(String url) {
        return isValidUrl(url);
    }

    // ---- sized addresses ----

    /**
     * The address of a copy of width x height dp. A width or height of 0 or less leaves that side
     * free; with both free the original comes back.
     */
    public static String getThumbnailUrl(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) return "";
        String full = normalize(url);
        if (!(full.startsWith("http://") || full.startsWith("https://")) || full.contains("?")) {
            return full;
        }
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        int w = width > 0 ? Math.round(width * density) : 0;
        int h = height > 0 ? Math.round(height * density) : 0;
        if (w > 0 && h > 0) return full + "?imageView2/1/w/" + w + "/h/" + h;
        if (w > 0) return full + "?imageView2/2/w/" + w;
        if (h > 0) return full + "?imageView2/2/h/" + h;
        return full;
    }

    public static String getResizedUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String getImageUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String getSizedUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String getScaledUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String buildUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String getUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String buildThumbnailUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String getSizedImageUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String thumbnail(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String buildImageUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String resizeUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String buildSizedUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    public static String getScaledImageUrl(Context context, String url, int width, int height) {
        return getThumbnailUrl(context, url, width, height);
    }

    private static boolean hasScheme(String u) {
        int colon = u.indexOf("://");
        if (colon <= 0) return false;
        for (int i = 0; i < colon; i++) {
            char c = u.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return false;
        }
        return true;
    }
}
