package com.ixdelin.mobile.module.forum.models;

/**
 * A vote: the post and the numbers of the chosen options.
 */
public class VotePostBody {

    private String postId;
    private int[] numbers;

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setNumbers(int[] numbers) {
        this.numbers = numbers;
    }
}
