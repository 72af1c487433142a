/*
 * Carries a group chat's data as a bean with no logic beyond its getters and setters. Being
 * Serializable lets it be passed whole through an Intent or Bundle extra.
 */
package com.ixdelin.mobile.module.im.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group chat: title, avatar, owner, member ids and the time of its last change.
 */
public class Group implements Serializable {
    private String id;
    private String title;
    private String avatar;
    private String owner;
    /**
     * Member ids as strings; the setter keeps the list it is given rather than a copy, so changes
     * made through the getter show in this object.
     */
    private ArrayList<String> members;
    private long ts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
