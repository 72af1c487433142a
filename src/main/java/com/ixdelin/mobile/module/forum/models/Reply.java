/*
 * Holds a reply to a post together with its sub-replies. Reply and its nested ReplyStorey are both
 * Serializable, so a reply serializes in one piece with its User fields and its sub-reply list.
 * The only logic is getReplyStorey, which creates the sub-reply list on first use.
 */
package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reply to a post, on floor (storey) storey, with the replies written to it (replyStorey).
 * createdAt is the server's date string.
 */
public class Reply implements Serializable {

    private String objectId;
    private String postId;
    private String createdAt;
    private String content;
    private List<String> images;
    private int storey;
    private String replyUserId;
    /**
     * Author; User must stay Serializable for a Reply to serialize.
     */
    private User user;
    /**
     * Declared as ArrayList, a Serializable type; it stays null until set or until getReplyStorey
     * creates it.
     */
    private ArrayList<ReplyStorey> replyStorey;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPostId() {
        return postId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list, or null if none was set; unlike getReplyStorey, this getter creates
     * nothing.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public int getStorey() {
        return storey;
    }

    public void setStorey(int storey) {
        this.storey = storey;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Never null: a reply without sub-replies gives an empty list the screens can add to.
     */
    public ArrayList<ReplyStorey> getReplyStorey() {
        // The list is created here and stored in the field, so later calls return the same list
        // and additions stay on this reply; after setReplyStorey(null), the next call makes a
        // fresh empty list.
        if (replyStorey == null) {
            replyStorey = new ArrayList<>();
        }
        return replyStorey;
    }

    public void setReplyStorey(ArrayList<ReplyStorey> replyStorey) {
        this.replyStorey = replyStorey;
    }

    /**
     * A reply written to a reply; replyUser is the one it answers.
     */
    public static class ReplyStorey implements Serializable {

        /**
         * ReplyStorey is nested static, so it holds no link to an enclosing Reply and serializes
         * on its own.
         */
        private String objectId;
        private String postId;
        private String createdAt;
        private String content;
        /**
         * As on Reply, this may be null when no images were set.
         */
        private List<String> images;
        private User user;
        private User replyUser;

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public String getPostId() {
            return postId;
        }

        public void setPostId(String postId) {
            this.postId = postId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public User getReplyUser() {
            return replyUser;
        }

        public void setReplyUser(User replyUser) {
            this.replyUser = replyUser;
        }
    }
}
