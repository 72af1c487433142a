package com.maxleap.im.entity;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class Ack {
    private final long ack;
    private final long ts;

    public Ack(long ack, long ts) {
        this.ack = ack;
        this.ts = ts;
    }

    /** The ack id the sender set on the message. */
    public long getAck() {
        return ack;
    }

    /** The time the server took the message, in milliseconds. */
    public long getTs() {
        return ts;
    }
}
