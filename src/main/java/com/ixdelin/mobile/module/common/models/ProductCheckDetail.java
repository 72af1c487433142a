/*
 * Holds one check record as three read-only values: who checked it, a remark, and createdAt as a
 * long timestamp; there are no setters.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * One check (write-off) record of a service product.
 */
public class ProductCheckDetail {

    private String username;
    private String clientRemark;
    private long createdAt;

    public String getUsername() {
        return username;
    }

    public String getClientRemark() {
        return clientRemark;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
