package com.ixdelin.mobile.module.forum.models;

/**
 * A member found by the forum's member search.
 */
public class Member {

    private String id;
    private String nickname;
    private String icon;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }
}
