/*
 * Holds a picture's source size and the size it takes when drawn at a given width, keeping the
 * aspect ratio. For width 300 and a 600x400 picture, scale is 0.5 and scaleHeight 200, truncated
 * toward zero. The second overload writes into the image passed in and returns that same instance.
 */
package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
    public int width;
    public int height;
    public float scale;
    public int scaleHeight;
    public int scaleWidth;

    public static Image calculatePictureSize(int width, String url, int pWidth, int pHeight) {
        Image image = new Image();
        image.url = url;
        image.width = pWidth;
        image.height = pHeight;
        image.scale = (width + .0f) / pWidth;
        image.scaleHeight = (int) (pHeight * image.scale);
        image.scaleWidth = width;
        return image;
    }

    public static Image calculatePictureSize(int width, Image image) {
        image.scale = (width + .0f) / image.width;
        image.scaleHeight = (int) (image.height * image.scale);
        image.scaleWidth = width;
        return image;
    }
}
