package com.ixdelin.mobile.module.feed.models;

/**
 * A member in a follow or fan list, or found by a member search; follow tells whether the viewer follows them.
 */
public class Follow implements java.io.Serializable {

    private String id;
    private String nickName;
    private String icon;
    private String signature;
    private boolean follow;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
