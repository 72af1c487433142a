/*
 * Mutable holder for a list of Chapter entries plus two alias strings, a purchase flag and a
 * count. The aliases and the flag have getters and setters, while the list and the count can only
 * be read from outside the class.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.ArrayList;

public class ProductChapters {

    private String chapterTitleAlias;
    private String chapterAlias;
    private boolean haveBuy;
    private int count;
    private ArrayList<Chapter> results;

    public ProductChapters() {
    }

    public String getChapterTitleAlias() {
        return chapterTitleAlias;
    }

    public void setChapterTitleAlias(String chapterTitleAlias) {
        this.chapterTitleAlias = chapterTitleAlias;
    }

    public String getChapterAlias() {
        return chapterAlias;
    }

    public void setChapterAlias(String chapterAlias) {
        this.chapterAlias = chapterAlias;
    }

    public boolean isHaveBuy() {
        return haveBuy;
    }

    public void setHaveBuy(boolean haveBuy) {
        this.haveBuy = haveBuy;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up here; it
     * is null until the field has been filled.
     */
    public ArrayList<Chapter> getResults() {
        return results;
    }

    public int getCount() {
        return count;
    }
}
