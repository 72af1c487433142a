/*
 * A topic read from a topic list. authorId is the only field with a setter, and it has no getter
 * in this class.
 */
package com.ixdelin.mobile.module.feed.models;

/**
 * A topic posts can be filed under.
 */
public class Subject implements java.io.Serializable {

    private String objectId;
    private String name;
    private String icon;
    private int auditStatus;
    private String authorId;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
