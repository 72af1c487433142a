package com.ixdelin.mobile.module.forum.models;

/**
 * Adds a post to the user's favourites.
 */
public class LikePostBody {

    private String postId;

    public LikePostBody(String postId) {
        this.postId = postId;
    }
}
