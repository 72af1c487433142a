package com.ixdelin.mobile.module.account.models;

/**
 * One buyer row of the region agent's order report: nickname, avatar, order count, paid amount and the agent's income (cents).
 */
public class RegionOrderReport {

    private String nickName;
    private String icon;
    private int orderCount;
    private long realPrice;
    private long income;

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public long getIncome() {
        return income;
    }
}
