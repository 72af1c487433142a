package com.ixdelin.mobile.module.feed.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a post, or a reply to one (then commentId is the comment it belongs to). replys
 * holds the replies of a comment; auditStatus 1 means it waits for review. A live room's messages
 * are comments too: nickname is the sender's name and userType who sent it (0 notice from the
 * room, 1 the user, 2 announcement, 3 a viewer).
 */
public class Comment implements java.io.Serializable {

    private String objectId;
    private String postId;
    private String commentId;
    private String replyId;
    private String content;
    private List<String> images = new ArrayList<>();
    private String authorId;
    private String authorName;
    private String authorIcon;
    private String replyName;
    private long createdAt;
    private int likeCount;
    private boolean like;
    private int replyCount;
    private int auditStatus;
    private List<Comment> replys = new ArrayList<>();
    private String nickname;
    private int userType;

    public String getObjectId() {
        return objectId;
    }

    public String getPostId() {
        return postId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getReplyName() {
        return replyName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public List<Comment> getReplys() {
        if (replys == null) {
            replys = new ArrayList<>();
        }
        return replys;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserType() {
        return userType;
    }
}
