/*
 * Request body for posting a reply, built through four chained constructors. Each constructor adds
 * fields to the one it calls, and any field a constructor does not take stays null or 0.
 */
package com.ixdelin.mobile.module.forum.models;

import java.util.List;

/**
 * A new reply. type 1 replies to the post, type 2 to the reply replyId; images are the uploaded
 * picture urls, if any.
 */
public class ReplyPostBody {

    private int type;
    private String postId;
    private String content;
    private String replyId;
    private List<String> images;
    private int imageCount;

    /**
     * ReplyPostBody(1, postId, text) leaves replyId and images null and imageCount 0.
     */
    public ReplyPostBody(int type, String postId, String content) {
        this.type = type;
        this.postId = postId;
        this.content = content;
    }

    public ReplyPostBody(int type, String postId, String content, String replyId) {
        this(type, postId, content);
        this.replyId = replyId;
    }

    public ReplyPostBody(int type, String postId, String content, String replyId, List<String> images) {
        this(type, postId, content, replyId);
        this.images = images;
    }

    /**
     * Unlike the five-argument form above, this sets images and imageCount and leaves replyId
     * null; the two are told apart by the type of the fourth argument, List or String.
     */
    public ReplyPostBody(int type, String postId, String content, List<String> images, int imageCount) {
        this(type, postId, content);
        this.images = images;
        this.imageCount = imageCount;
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
}
