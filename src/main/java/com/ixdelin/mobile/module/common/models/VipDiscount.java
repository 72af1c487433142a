package com.ixdelin.mobile.module.common.models;

/**
 * A member discount offered on a reservation.
 */
public class VipDiscount {

    private String memberDiscountId;

    public String getMemberDiscountId() {
        return memberDiscountId;
    }
}
