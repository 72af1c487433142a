package com.ixdelin.mobile.module.im.models;

/**
 * Body of a friend or group request (type 1 friend, 3 join a group) or of its acceptance, which
 * carries no content.
 */
public class AddRequest {
    private String userId;
    private String followerId;
    private String content;
    private int type;
    private String groupId;

    public AddRequest(String userId, String followerId, String content, int type) {
        this.userId = userId;
        this.followerId = followerId;
        this.content = content;
        this.type = type;
    }

    public AddRequest(String userId, String followerId, int type) {
        this(userId, followerId, null, type);
    }

    public String getUserId() {
        return userId;
    }

    public String getFollowerId() {
        return followerId;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
