package com.ixdelin.mobile.module.forum.models;

/**
 * The answer to a new reply: its id and creation time (epoch milliseconds as digits), and whether
 * it waits for review before it shows.
 */
public class ReplyResponse {

    private String id;
    private String createdAt;
    private boolean isAudit;

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isAudit() {
        return isAudit;
    }
}
