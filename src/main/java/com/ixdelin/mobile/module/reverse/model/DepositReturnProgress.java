package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * One step of a deposit return: its status and when it was reached.
 */
public class DepositReturnProgress implements Serializable {
    private int status;
    private long createdAt;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
