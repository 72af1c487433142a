package com.ixdelin.mobile.module.account.models;

/**
 * One order row of the merchant's income report: bill number, paid amount and the merchant's income (cents), and when it was made.
 */
public class MerchantIncomeReport {

    private String billNum;
    private String shopName;
    private long realPrice;
    private long income;
    private long createdAt;

    public String getBillNum() {
        return billNum;
    }

    public String getShopName() {
        return shopName;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public long getIncome() {
        return income;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
