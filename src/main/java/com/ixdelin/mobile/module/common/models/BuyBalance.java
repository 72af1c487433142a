package com.ixdelin.mobile.module.common.models;

/**
 * A balance top-up option: pay price and get balance and points.
 */
public class BuyBalance {

    private String objectId;
    private String title;
    private int price;
    private int balance;
    private long integral;

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getBalance() {
        return balance;
    }

    public long getIntegral() {
        return integral;
    }
}
