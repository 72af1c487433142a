package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class MessageHistory {
    private final Message message;

    public MessageHistory(Message message) {
        this.message = message;
    }

    public long getTs() {
        return message.getTs();
    }

    public Content getContent() {
        return message.getContent();
    }

    public MessageSource getFrom() {
        return message.getFrom();
    }

    public MessageSource getTo() {
        return message.getTo();
    }

    public String getRemark() {
        return message.getRemark();
    }

    public Message toMessage() {
        return message.copy();
    }

    @Override
    public String toString() {
        return "MessageHistory" + message;
    }
}
