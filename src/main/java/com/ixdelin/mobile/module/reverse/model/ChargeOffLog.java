/*
 * Plain serializable record of a check-off: the user's name and a creation time, each read and
 * written through its own getter and setter.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * Who checked a reservation order off, and when.
 */
public class ChargeOffLog implements Serializable {
    private String userName;
    private long createdAt;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
