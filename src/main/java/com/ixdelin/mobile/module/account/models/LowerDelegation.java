/*
 * Holds one member summary: member id, nickname, icon, sale, order count and total income, all
 * read-only, with the counts and amounts as long.
 */
package com.ixdelin.mobile.module.account.models;

public class LowerDelegation {

    private String memberId;
    private String nickName;
    private String icon;
    private long sale;
    private long orderCount;
    private long totalIncome;

    public String getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public long getSale() {
        return sale;
    }

    public long getOrderCount() {
        return orderCount;
    }

    public long getTotalIncome() {
        return totalIncome;
    }
}
