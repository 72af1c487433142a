/*
 * Record of a like on a post, holding the liking user, the post and board titles, and the time.
 * The post and board getters return null when that object is missing.
 */
package com.ixdelin.mobile.module.forum.models;

import com.google.gson.annotations.SerializedName;
import com.maxleap.utils.MLUtils;

/**
 * 我的赞
 */
public class MyZan {

    /**
     * obj holds the User itself here, not a wrapper object as in MyMessage.
     */
    private User obj;
    private PostInfo post;
    private boardInfo board;
    private String createdAt;

    public User getUser() {
        return obj;
    }

    public String getPostTitle() {
        if (post != null) {
            return post.postTitle;
        } else {
            return null;
        }
    }

    public String getPostId() {
        if (post != null) {
            return post.objectId;
        } else {
            return null;
        }
    }

    public String getBoardTitle() {
        if (board != null) {
            return board.boardTitle;
        } else {
            return null;
        }
    }

    /**
     * Parses the createdAt string through MLUtils and returns epoch milliseconds.
     */
    public long getTime() {
        return MLUtils.stringToDate(createdAt).getTime();
    }

    protected class PostInfo {
        protected String objectId;
        @SerializedName("title")
        protected String postTitle;
    }

    protected class boardInfo {
        protected String objectId;
        @SerializedName("title")
        protected String boardTitle;
    }
}
