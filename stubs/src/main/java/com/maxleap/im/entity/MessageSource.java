package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class MessageSource {
    private String id;
    private String gid;

    public MessageSource() {
    }

    public MessageSource(String id, String gid) {
        this.id = id;
        this.gid = gid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", gid=" + gid + "}";
    }
}
