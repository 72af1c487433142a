/*
 * Holds a new post's fields behind setters only, with no getters in this class; ImageInfo and
 * VideoInfo describe each uploaded file. Nothing is validated here: the lists and the position
 * stay null until they are set, and no field is checked against another.
 */
package com.ixdelin.mobile.module.feed.models;

import java.util.HashMap;
import java.util.List;

/**
 * A new post as it is sent: text, its pictures or videos (already uploaded), topic, linked
 * product or mall, place and position.
 */
public class FeedBean {

    private String authorId;
    private String subjectId;
    private String productId;
    private String mallId;
    /**
     * An int that stays 0 if it is never set.
     */
    private int commerceType;
    private String title;
    private String content;
    /**
     * Null until setImages is called; the list passed in is held as is, not copied.
     */
    private List<ImageInfo> images;
    private List<VideoInfo> videos;
    private String address;
    /**
     * Maps coordinate names to values. The key names are chosen by the caller, not here.
     */
    private HashMap<String, Double> position;

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setCommerceType(int commerceType) {
        this.commerceType = commerceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPosition(HashMap<String, Double> position) {
        this.position = position;
    }

    /**
     * An uploaded picture and its size.
     */
    public static class ImageInfo {
        private String url;
        private int width;
        /**
         * Width and height stay 0 when they are not set.
         */
        private int height;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * An uploaded video, its cover picture and the cover's size.
     */
    public static class VideoInfo {
        private String url;
        /**
         * The cover's URL; coverWidth and coverHeight give the size of this cover picture, not of
         * the video.
         */
        private String cover;
        private int coverWidth;
        private int coverHeight;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCoverWidth(int coverWidth) {
            this.coverWidth = coverWidth;
        }

        public void setCoverHeight(int coverHeight) {
            this.coverHeight = coverHeight;
        }
    }
}
