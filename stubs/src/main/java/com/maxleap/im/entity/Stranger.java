package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class Stranger {
    private final String id;
    private final boolean online;
    private final MessageHistory messageHistory;

    public Stranger(String id, boolean online, MessageHistory messageHistory) {
        this.id = id;
        this.online = online;
        this.messageHistory = messageHistory;
    }

    public String getId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    /** The last message between the two, or null when they have none. */
    public MessageHistory getMessageHistory() {
        return messageHistory;
    }

    @Override
    public String toString() {
        return "Stranger{" + id + "}";
    }
}
