/*
 * Holds one report row with its own id, creation and update times, the salesman and shopper ids,
 * the shopper's nickname and icon string, and three figures: realPrice, rate and balanceIncome.
 * Every field has a getter and a setter, and none of them checks its input.
 */
package com.ixdelin.mobile.module.account.models;

public class ShoppingGuideOrderReport {

    private String id;
    /**
     * Both timestamps are longs that read 0 until set.
     */
    private long createdAt;
    private long updatedAt;
    private String salesmanId;
    private String shopperId;
    private String shopperNickname;
    private String shopperIcon;
    /**
     * realPrice and balanceIncome are whole-number longs while rate is a double; this class
     * computes nothing from them, so any link between the three is kept outside it.
     */
    private long realPrice;
    private double rate;
    private long balanceIncome;

    public String getShopperIcon() {
        return shopperIcon;
    }

    public void setShopperIcon(String shopperIcon) {
        this.shopperIcon = shopperIcon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public String getShopperId() {
        return shopperId;
    }

    public void setShopperId(String shopperId) {
        this.shopperId = shopperId;
    }

    public String getShopperNickname() {
        return shopperNickname;
    }

    public void setShopperNickname(String shopperNickname) {
        this.shopperNickname = shopperNickname;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(long realPrice) {
        this.realPrice = realPrice;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Any double is accepted, including negatives and NaN.
     */
    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getBalanceIncome() {
        return balanceIncome;
    }

    public void setBalanceIncome(long balanceIncome) {
        this.balanceIncome = balanceIncome;
    }


}
