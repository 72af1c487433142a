/*
 * Holds one cashier order as it arrives from the server. Serializable lets it travel in an Intent
 * or Bundle.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A cashier (pay-at-the-counter) order.
 */
public class CashierCreateInfo implements Serializable {

    private long id;
    private String billNum;
    private long createdAt;
    private String mallId;
    private String mallName;
    private long payPrice;
    private int payType;
    private int status;

    public long getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getMallId() {
        return mallId;
    }

    public String getMallName() {
        return mallName;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public int getPayType() {
        return payType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only setter: status is the one field that code can change after the order has been read.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
