/*
 * Holds one chapter's data: order, title, content types, audio fields, text and the ids of the
 * previous and next chapters. It implements `Serializable`, so it can be passed whole through an
 * `Intent` or `Bundle`. That only works because every field is serializable too, including the
 * nested `ChapterIds` and the concrete `ArrayList` of content types. Most fields have only getters
 * and are filled from outside. `id`, `currentPosition`, `showKnot` and the neighbour ids also have
 * setters.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {

    private String id;

    private int chapterType;

    private int chapterOrder;

    private String chapterTitle;

    private boolean tryingToRead;

    /**
     * Declared as `ArrayList`, a serializable concrete type, not the `List` interface.
     */
    private ArrayList<Integer> contentTypes;

    private String audioIcon;

    private boolean existKnot;

    private int watchNum;

    private long duration;

    private String audioUrl;

    private String textContent;

    private List<MediaContent> audioContents;

    private boolean showKnot;

    /**
     * Ids of the previous and next chapters; either may be null when not supplied.
     */
    private ChapterIds prevChapterIds;

    private ChapterIds nextChapterIds;

    /**
     * Stored and returned as set; nothing else in this class reads it.
     */
    private int currentPosition;

    public ChapterIds getPrevChapterIds() {
        return prevChapterIds;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrevChapterIds(ChapterIds prevChapterIds) {
        this.prevChapterIds = prevChapterIds;
    }

    public ChapterIds getNextChapterIds() {
        return nextChapterIds;
    }

    public void setNextChapterIds(ChapterIds nextChapterIds) {
        this.nextChapterIds = nextChapterIds;
    }

    /**
     * Pairs a chapter id with a knot id as longs; it must stay `Serializable` for `Chapter` to
     * serialize.
     */
    public static class ChapterIds implements Serializable {
        private long chapterId;

        private long knotId;

        public long getChapterId() {
            return chapterId;
        }

        public void setChapterId(long chapterId) {
            this.chapterId = chapterId;
        }

        public long getKnotId() {
            return knotId;
        }

        public void setKnotId(long knotId) {
            this.knotId = knotId;
        }
    }

    public String getTextContent() {
        return textContent;
    }

    public String getId() {
        return id;
    }

    public int getChapterType() {
        return chapterType;
    }

    public int getChapterOrder() {
        return chapterOrder;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public boolean isTryingToRead() {
        return tryingToRead;
    }

    public ArrayList<Integer> getContentTypes() {
        return contentTypes;
    }

    public String getAudioIcon() {
        return audioIcon;
    }

    public boolean isExistKnot() {
        return existKnot;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public long getDuration() {
        return duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public List<MediaContent> getAudioContents() {
        return audioContents;
    }

    public boolean isShowKnot() {
        return showKnot;
    }

    public void setShowKnot(boolean showKnot) {
        this.showKnot = showKnot;
    }

    @Override
    public String toString() {
        // Leaves out `prevChapterIds`, `nextChapterIds` and `currentPosition`.
        return "Chapter{" +
                "id='" + id + '\'' +
                ", chapterType=" + chapterType +
                ", chapterOrder=" + chapterOrder +
                ", chapterTitle='" + chapterTitle + '\'' +
                ", tryingToRead=" + tryingToRead +
                ", contentTypes=" + contentTypes +
                ", audioIcon='" + audioIcon + '\'' +
                ", existKnot=" + existKnot +
                ", watchNum=" + watchNum +
                ", duration=" + duration +
                ", audioUrl='" + audioUrl + '\'' +
                ", textContent='" + textContent + '\'' +
                ", audioContents=" + audioContents +
                ", showKnot=" + showKnot +
                '}';
    }
}
