/*
 * Holds per-chapter state (progress, scroll offset, window index, URL and type) for a chapter of a
 * product, tagged with a user id so stored rows stay separate per user. Objects come from the
 * seven-argument constructor, its Builder, or the no-argument constructor plus setters; the first
 * two never set userId, so it must be assigned through setUserId. Equality compares chapterId
 * only.
 */
package com.ixdelin.mobile.module.common.models.db;

import java.io.Serializable;

public class ChapterEntity implements Serializable {
    private String productId;
    private int progress;
    private String chapterId;
    /**
     * A plain int; DaoManagerHelper declares TYPE_ARTICLE, TYPE_MUSIC and TYPE_VIDEO as 1, 2 and
     * 3, and nothing in this class checks the value.
     */
    private int chapterType;
    private String url;
    private long windowIndex;
    private int scrollY;
    private String userId;

    /**
     * Lists every field for logging, wrapping the string fields in single quotes.
     */
    @Override
    public String toString() {
        return "ChapterEntity{" +
                "productId='" + productId + '\'' +
                ", progress=" + progress +
                ", chapterId='" + chapterId + '\'' +
                ", chapterType=" + chapterType +
                ", url='" + url + '\'' +
                ", windowIndex=" + windowIndex +
                ", scrollY=" + scrollY +
                ", userId='" + userId + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    public ChapterEntity() {
    }

    /**
     * Sets every field except userId, which stays null until setUserId is called.
     */
    public ChapterEntity(String productId, int progress, String chapterId, int chapterType, String url, long windowIndex, int scrollY) {
        this.productId = productId;
        this.progress = progress;
        this.chapterId = chapterId;
        this.chapterType = chapterType;
        this.url = url;
        this.windowIndex = windowIndex;
        this.scrollY = scrollY;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterType() {
        return chapterType;
    }

    public void setChapterType(int chapterType) {
        this.chapterType = chapterType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(long windowIndex) {
        this.windowIndex = windowIndex;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }


    /**
     * Collects the same seven fields as the long constructor and leaves userId out as well.
     */
    public static final class Builder {
        private String productId;
        private int progress;
        private String chapterId;
        private int chapterType;
        private String url;
        private long windowIndex;
        private int scrollY;

        public Builder() {
        }

        public Builder setProductId(String val) {
            productId = val;
            return this;
        }

        public Builder setProgress(int val) {
            progress = val;
            return this;
        }

        public Builder setChapterId(String val) {
            chapterId = val;
            return this;
        }

        public Builder setChapterType(int val) {
            chapterType = val;
            return this;
        }

        public Builder setUrl(String val) {
            url = val;
            return this;
        }

        public Builder setWindowIndex(long val) {
            windowIndex = val;
            return this;
        }

        public Builder setScrollY(int val) {
            scrollY = val;
            return this;
        }

        /**
         * Passes the fields positionally, so this argument order must match the seven-argument
         * constructor's parameter order or values land in the wrong fields.
         */
        public final ChapterEntity create() {
            return new ChapterEntity(productId, progress, chapterId, chapterType, url, windowIndex, scrollY);
        }
    }

    /**
     * Compares only chapterId and ignores product, position and user, so entries for the same
     * chapter from different users count as equal. A null chapterId makes this object unequal to
     * every object.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof ChapterEntity && chapterId != null) && chapterId.equals(((ChapterEntity) object).getChapterId());
    }
}
