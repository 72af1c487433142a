/*
 * Single carousel item that BannerResponse builds from either a Board or a Post, with isPost
 * telling which. Items built from a board get the board login and circle flags filled in. Items
 * built from a post get only isNotRegisterInPost, which leaves the board flags false. Items are
 * ordered by priority, lowest first.
 */
package com.ixdelin.mobile.module.forum.models;

/**
 * 由版块或帖子转换而来的轮播项
 */
public class Banner {

    private String id;

    private String url;

    /**
     * Sort key copied from the source's priorityBanner, which BannerResponse sorts in ascending
     * order.
     */
    private int priority;

    private boolean isPost;

    private String title;

    /**
     * BannerResponse does not fill this, so it stays 0 unless a caller sets it.
     */
    private int periodNumber;

    /**
     * Board flags are copied only for board items and the post flag only for post items, so read
     * them according to isPost.
     */
    private boolean isNotRegisterInBoard; //版块是否需要登录
    private boolean isNotRegisterInPost; //帖子是否需要登录
    private boolean isAttentionIn; //是否在版块圈内才能访问
    private boolean isAttentionBoard; //是否关注过版块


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

    public boolean isPost() {
        return isPost;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(int periodNumber) {
        this.periodNumber = periodNumber;
    }

    public boolean isNotRegisterInBoard() {
        return isNotRegisterInBoard;
    }

    public void setNotRegisterInBoard(boolean notRegisterInBoard) {
        isNotRegisterInBoard = notRegisterInBoard;
    }

    public boolean isNotRegisterInPost() {
        return isNotRegisterInPost;
    }

    public void setNotRegisterInPost(boolean notRegisterInPost) {
        isNotRegisterInPost = notRegisterInPost;
    }

    public void setPost(boolean post) {
        isPost = post;
    }

    public boolean isAttentionIn() {
        return isAttentionIn;
    }

    public void setAttentionIn(boolean attentionIn) {
        isAttentionIn = attentionIn;
    }

    public boolean isAttentionBoard() {
        return isAttentionBoard;
    }

    public void setAttentionBoard(boolean attentionBoard) {
        isAttentionBoard = attentionBoard;
    }

    /**
     * Leaves out the four access flags.
     */
    @Override
    public String toString() {
        return "Banner{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", priority=" + priority +
                ", isPost=" + isPost +
                ", title='" + title + '\'' +
                ", periodNumber='" + periodNumber + '\'' +
                '}';
    }
}
