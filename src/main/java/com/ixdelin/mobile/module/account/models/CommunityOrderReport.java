/*
 * Holds one order report row: ids, bill number, order id, icon, nickname, income and bill amounts,
 * and three timestamps, all read-only. Unlike several sibling models it does not implement
 * Serializable, so it cannot go into a Bundle as a Serializable extra.
 */
package com.ixdelin.mobile.module.account.models;

public class CommunityOrderReport {

    private String id;
    private long createdAt;
    private long updatedAt;
    private String memberId;
    private String billNum;
    private String orderId;
    /**
     * Amounts are long integers, not floating point.
     */
    private long income;
    private long billMoney;
    private long orderCreatedAt;
    private String icon;
    private String nickName;

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getBillNum() {
        return billNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getIncome() {
        return income;
    }

    public long getBillMoney() {
        return billMoney;
    }

    public long getOrderCreatedAt() {
        return orderCreatedAt;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickName() {
        return nickName;
    }
}
