package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class MessageSource {
    private String id;
    private String gid;
    private String type;

    /** What the message came through: a friend chat, a group, a stranger chat or a room. */
    public static final String FRIEND = "friend";
    public static final String GROUP = "group";
    public static final String STRANGER = "stranger";
    public static final String ROOM = "room";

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean fromFriend() {
        return FRIEND.equals(type);
    }

    public boolean fromGroup() {
        return GROUP.equals(type);
    }

    public boolean fromStranger() {
        return STRANGER.equals(type);
    }

    public boolean fromRoom() {
        return ROOM.equals(type);
    }

    @Override
    public String toString() {
        return "{id=" + id + ", gid=" + gid + ", type=" + type + "}";
    }
}
