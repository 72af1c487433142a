/*
 * Holds one income entry: distributor name and icon, income with an int income type, bill amount,
 * integral and creation time, all read-only.
 */
package com.ixdelin.mobile.module.account.models;

public class Distributor {

    private String distributorName;
    private String distributorIcon;
    private long income;
    private int incomeType;
    private long billMoney;
    private long createdAt;
    private long integral;

    public String getDistributorName() {
        return distributorName;
    }

    public String getDistributorIcon() {
        return distributorIcon;
    }

    public long getIncome() {
        return income;
    }

    public int getIncomeType() {
        return incomeType;
    }

    public long getBillMoney() {
        return billMoney;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getIntegral() {
        return integral;
    }
}
