/*
 * One entry in the user's message list, flattening the nested message, post and board objects into
 * simple getters. The post, board and reply getters return null when that part is absent.
 */
package com.ixdelin.mobile.module.forum.models;

import com.google.gson.annotations.SerializedName;
import com.maxleap.utils.MLUtils;

/**
 * 我的消息
 */
public class MyMessage {
    private String objectId;
    private String createdAt;
    private MessageObject obj;
    private PostInfo post;
    private boardInfo board;
    private int type;

    /**
     * Unlike the other getters this has no null check, so obj must be present. getContent works
     * the same way.
     */
    public User getUser() {
        return obj.getUser();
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
     * The null check guards MessageObject's getters, which would throw on a message without a
     * nested reply.
     */
    public User getReplyUser() {
        if (obj.getReplyReply() == null) {
            return null;
        } else {
            return obj.getReplyReplyUser();
        }
    }

    public String getReplyText() {
        if (obj.getReplyReply() == null) {
            return null;
        } else {
            return obj.getReplyReplyContent();
        }
    }

    public String getReplyId() {
        if (obj.getReplyReply() == null) {
            return null;
        } else {
            return obj.getReplyReplyId();
        }
    }

    /**
     * MLUtils parses createdAt into a Date, which is returned as epoch milliseconds.
     */
    public long getTime() {
        return MLUtils.stringToDate(createdAt).getTime();
    }

    public String getContent() {
        return obj.getContent();
    }

    public int getType() {
        return type;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * The JSON title key maps to postTitle, and boardInfo below maps it to boardTitle the same
     * way.
     */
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
