/*
 * Holds one friend or group request as a plain bean filled through its setters. The int fields
 * type and state carry the codes given in the class comment. Nothing here checks them, so any int
 * is stored. userId, friendId and groupId are separate string fields, and nothing here decides
 * which of them is set for a given type.
 */
package com.ixdelin.mobile.module.im.models;

/**
 * A friend or group request: type 1 friend, 3 group; state 1 pending, 9 accepted. name and icon are the requester's.
 */
public class Relation {
    private String id;
    /**
     * A new object starts at 0, which is neither the friend nor the group code, until setType is
     * called.
     */
    private int type;
    private String userId;
    private String friendId;
    private String groupId;
    private String name;
    private String icon;
    private String content;
    /**
     * Also starts at 0, which is neither pending nor accepted.
     */
    private int state;
    private long createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
