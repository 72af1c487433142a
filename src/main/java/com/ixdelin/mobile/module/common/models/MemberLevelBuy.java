package com.ixdelin.mobile.module.common.models;

/**
 * The order created for buying a member level.
 */
public class MemberLevelBuy {

    private String id;
    private String billNum;
    private long payPrice;

    public String getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public long getPayPrice() {
        return payPrice;
    }
}
