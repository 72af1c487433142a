/*
 * Plain mutable record of one shopping card use: its ids, creation and update times, channel and
 * order type codes, a bill number, the operating user, and a balance before the change plus the
 * change amount. Every field has a matching getter and setter with no validation, and the numeric
 * fields default to 0.
 */
package com.ixdelin.mobile.module.common.models;

public class ShoppingCardUseRecord {
    private long id;
    private long createdAt;
    private long updatedAt;
    private long cardId;
    private int shopChannel;
    private int orderType;
    private String billNum;
    private long optUserId;
    /**
     * beforeFee and changeFee are whole numbers held as long; the class does not compute the
     * balance after the change, so callers derive it from these two.
     */
    private long beforeFee;
    private long changeFee;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getShopChannel() {
        return shopChannel;
    }

    public void setShopChannel(int shopChannel) {
        this.shopChannel = shopChannel;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public long getOptUserId() {
        return optUserId;
    }

    public void setOptUserId(long optUserId) {
        this.optUserId = optUserId;
    }

    public long getBeforeFee() {
        return beforeFee;
    }

    public void setBeforeFee(long beforeFee) {
        this.beforeFee = beforeFee;
    }

    public long getChangeFee() {
        return changeFee;
    }

    public void setChangeFee(long changeFee) {
        this.changeFee = changeFee;
    }
}
