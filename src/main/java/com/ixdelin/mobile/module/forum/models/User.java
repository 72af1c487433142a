/*
 * Plain serializable holder of a user's id, nickname and icon; being Serializable lets Reply and
 * ReplyStorey, which hold User fields, serialize together with it.
 */
package com.ixdelin.mobile.module.forum.models;

import java.io.Serializable;

/**
 * A forum user as the posts, replies and messages carry it.
 */
public class User implements Serializable {

    private String id;
    private String nickname;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
