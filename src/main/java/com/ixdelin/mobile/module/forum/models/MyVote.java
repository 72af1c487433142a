/*
 * Record of a vote by the user on a post in a board, with option and vote counts, the user and a
 * numeric time. The post and board getters return null when that object is missing.
 */
package com.ixdelin.mobile.module.forum.models;

import com.google.gson.annotations.SerializedName;

/**
 * 我的投票
 */
public class MyVote {

    private boardInfo board;
    private PostInfo post;
    /**
     * Stored as a long and returned unchanged, unlike the string timestamps that MyZan and
     * MyMessage parse.
     */
    private long time;
    private User user;
    private int optionCount;
    private int voteCount;

    public int getOptionCount() {
        return optionCount;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public User getUser() {
        return user;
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

    public String getBoardId() {
        if (board != null) {
            return board.objectId;
        } else {
            return null;
        }
    }

    public long getTime() {
        return time;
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
