/*
 * Holds one member row with a getter and setter for every field: id, icon, level, nickname, vendor
 * name, this month's balance income, sale figures and two separate income fields. Instances are
 * mutable and not Serializable.
 */
package com.ixdelin.mobile.module.account.models;

public class DistributionMember {

    private int distributorId;
    private String icon;
    private String level;
    private String nickName;
    /**
     * Balance income and the sale figures are long integers, so values beyond the int range fit.
     */
    private long thisMonthBalanceIncome;
    /**
     * Kept as a String, unlike the numeric fields. It is independent of thisMonthIntegerIncome,
     * and setting one leaves the other unchanged.
     */
    private String thisMonthIntegralIncome;
    private long thisMonthSale;
    private long totalSale;
    private String vendorName;

    /**
     * A long field stored apart from the String one above. Code reading only one of the two never
     * sees values written to the other.
     */
    private long thisMonthIntegerIncome;

    public int getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(int distributorId) {
        this.distributorId = distributorId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getThisMonthBalanceIncome() {
        return thisMonthBalanceIncome;
    }

    public void setThisMonthBalanceIncome(long thisMonthBalanceIncome) {
        this.thisMonthBalanceIncome = thisMonthBalanceIncome;
    }

    public String getThisMonthIntegralIncome() {
        return thisMonthIntegralIncome;
    }

    public void setThisMonthIntegralIncome(String thisMonthIntegralIncome) {
        this.thisMonthIntegralIncome = thisMonthIntegralIncome;
    }

    public long getThisMonthSale() {
        return thisMonthSale;
    }

    public void setThisMonthSale(long thisMonthSale) {
        this.thisMonthSale = thisMonthSale;
    }

    public long getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(long totalSale) {
        this.totalSale = totalSale;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public long getThisMonthIntegerIncome() {
        return thisMonthIntegerIncome;
    }

    public void setThisMonthIntegerIncome(long thisMonthIntegerIncome) {
        this.thisMonthIntegerIncome = thisMonthIntegerIncome;
    }
}
