/*
 * Holds one system message; every field is read-only except the read flag, which setRead changes
 * in place.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * An offline (system) message: type name, content, creation time string and read flag.
 */
public class MessageInfo implements Serializable {

    private String objectId;
    private String typeName;
    private String content;
    private String createdAt;
    /**
     * Defaults to false; ServiceMessageAdapter shows its unread dot while this is false.
     */
    private boolean read;

    public String getObjectId() {
        return objectId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
