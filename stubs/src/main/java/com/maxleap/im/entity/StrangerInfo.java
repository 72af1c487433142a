package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class StrangerInfo {
    private final String id;
    private final boolean online;

    public StrangerInfo(String id, boolean online) {
        this.id = id;
        this.online = online;
    }

    public String getId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }
}
