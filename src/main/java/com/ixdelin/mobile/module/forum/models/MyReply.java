/*
 * Groups the user's replies under one post and board, with null-safe getters for the post and
 * board id and title. Each reply entry keeps its creation time as a number, not a string.
 */
package com.ixdelin.mobile.module.forum.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 *我的回复
 */
public class MyReply {
    private PostInfo post;
    private boardInfo board;
    private ArrayList<ReplyInfo> replys;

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

    /**
     * Returns the list itself, or null when the replys key was absent.
     */
    public ArrayList<ReplyInfo> getReplys() {
        return replys;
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

    /**
     * createdAt is already a long here, so no date parsing is done, unlike in MyMessage.
     */
    public class ReplyInfo {
        protected String objectId;
        protected long createdAt;
        protected String content;

        public String getContent() {
            return content;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getObjectId() {
            return objectId;
        }
    }
}
