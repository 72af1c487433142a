/*
 * Gathers the fields of a new cashier order through setters only. There are no getters, so the
 * fields are read only when the object is serialized as the request body.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * The body that creates a cashier order.
 */
public class CashierCreateRequest {

    private String memberId;
    private String mallId;
    private String title;
    /**
     * The amount fields are longs, and any amount not set stays 0. A string field that is not set
     * stays null.
     */
    private long totalPrice;
    private long noDiscountAmount;
    private long payPrice;
    private long balanceFee;
    private long integralFee;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setNoDiscountAmount(long noDiscountAmount) {
        this.noDiscountAmount = noDiscountAmount;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public void setBalanceFee(long balanceFee) {
        this.balanceFee = balanceFee;
    }

    public void setIntegralFee(long integralFee) {
        this.integralFee = integralFee;
    }
}
