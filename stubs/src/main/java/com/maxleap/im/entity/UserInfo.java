package com.maxleap.im.entity;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class UserInfo {
    private String id;
    private List<String> friends = new ArrayList<>();
    private List<String> groups = new ArrayList<>();
    private List<String> installIds = new ArrayList<>();
    private boolean online;

    public UserInfo() {
    }

    public UserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<String> getFriends() {
        return friends;
    }

    public void setFriends(List<String> friends) {
        this.friends = friends;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public List<String> getInstallIds() {
        return installIds;
    }

    public void setInstallIds(List<String> installIds) {
        this.installIds = installIds;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** A copy, so that callers do not change what the in-memory server holds. */
    public UserInfo copy() {
        UserInfo copy = new UserInfo(id);
        copy.friends = new ArrayList<>(friends);
        copy.groups = new ArrayList<>(groups);
        copy.installIds = new ArrayList<>(installIds);
        copy.online = online;
        return copy;
    }
}
