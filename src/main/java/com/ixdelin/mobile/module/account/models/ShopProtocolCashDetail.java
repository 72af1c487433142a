package com.ixdelin.mobile.module.account.models;

/**
 * The deposit bill of a merchant application: bill number, deposit (margin) price and its pay status (1 paid).
 */
public class ShopProtocolCashDetail {

    private String id;
    private String billNum;
    private long marginPrice;
    private int status;

    public String getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public long getMarginPrice() {
        return marginPrice;
    }

    public int getStatus() {
        return status;
    }
}
