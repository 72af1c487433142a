/*
 * A single banner entry built from either a product or a category. `BannerResponse` fills it and
 * sorts by `priority`. `isProduct` tells which source it came from. The category-only fields
 * (`parent`, `seq`, `isRecommend`, `isAllCategory`, `secondCount`) are set only for category
 * entries and keep their defaults for product entries.
 */
package com.ixdelin.mobile.module.business.models;

public class Banner {

    /**
     * A string, so product ids and category ids converted from int fit in one field.
     */
    private String id;
    private String url;
    /**
     * Sort key used by `BannerResponse`: lower values come first.
     */
    private int priority;
    private boolean isProduct;
    private String title;
    private int parent;
    private boolean isRecommend;
    private boolean isAllCategory;
    private int seq;
    private int secondCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isProduct() {
        return isProduct;
    }

    /**
     * Sets the same field as `setProduct`; both setters exist, and `BannerResponse` uses this one.
     */
    public void setIsProduct(boolean isProduct) {
        this.isProduct = isProduct;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProduct(boolean product) {
        isProduct = product;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isAllCategory() {
        return isAllCategory;
    }

    public void setAllCategory(boolean allCategory) {
        isAllCategory = allCategory;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public void setSecondCount(int secondCount) {
        this.secondCount = secondCount;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Lists all ten fields, with string values in single quotes.
        return "Banner{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", priority=" + priority +
                ", isProduct=" + isProduct +
                ", title='" + title + '\'' +
                ", parent=" + parent +
                ", isRecommend=" + isRecommend +
                ", isAllCategory=" + isAllCategory +
                ", seq=" + seq +
                ", secondCount=" + secondCount +
                '}';
    }
}
