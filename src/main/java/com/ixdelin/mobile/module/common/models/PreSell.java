/*
 * A read-only record of a presale's prices, counts and time points. Every field is private and has
 * a getter, and no setter or constructor here assigns any of them. Values therefore come only from
 * deserialization or reflection, and an instance built with new keeps null for id and 0 for
 * everything else.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

public class PreSell implements Serializable {

    private String id;
    private long createdAt;
    private long depositDeductionPrice;
    private long depositPrice;
    private long finalPaymentEndAt;
    private long finalPaymentStartAt;
    private long planDeliveryTime;
    private long presellEndAt;
    private long presellPrice;
    private int presellSaleCount;
    private long presellStartAt;
    /**
     * No constants for presellType are defined here, so the getter returns whatever int was
     * stored.
     */
    private int presellType;
    private long updatedAt;

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getPresellType() {
        return presellType;
    }

    public long getPresellPrice() {
        return presellPrice;
    }

    public long getDepositPrice() {
        return depositPrice;
    }

    public long getDepositDeductionPrice() {
        return depositDeductionPrice;
    }

    public long getPresellStartAt() {
        return presellStartAt;
    }

    public long getPresellEndAt() {
        return presellEndAt;
    }

    public long getFinalPaymentStartAt() {
        return finalPaymentStartAt;
    }

    public long getFinalPaymentEndAt() {
        return finalPaymentEndAt;
    }

    public long getPlanDeliveryTime() {
        return planDeliveryTime;
    }

    public int getPresellSaleCount() {
        return presellSaleCount;
    }
}
