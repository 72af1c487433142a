package com.ixdelin.mobile.module.forum.models;

/**
 * A reward (points) given to a post's author. type 1: a set amount, 2: an amount the user chose.
 */
public class ShangPostBody {

    private String postId;
    private String userId;
    private String toUserId;
    private int type;
    private int integral;

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
