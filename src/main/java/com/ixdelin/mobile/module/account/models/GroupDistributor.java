/*
 * Holds one group distribution row: nickname, icon, distributed money and integral, group base and
 * sale, paid amount, real price and creation time. Every field has a getter and setter, so the
 * object stays mutable after creation. It is not Serializable.
 */
package com.ixdelin.mobile.module.account.models;

public class GroupDistributor {

    private String nickName;
    private String icon;
    /**
     * Every numeric field is long, so values beyond the int range fit without overflow.
     */
    private long distributionMoney;
    private long distributionIntegral;
    private long groupDistributionBase;
    private long groupDistributionSale;
    /**
     * payMoney and realPrice are stored separately. Nothing here keeps them consistent with each
     * other or with distributionMoney.
     */
    private long payMoney;
    private long createdAt;
    private long realPrice;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getDistributionMoney() {
        return distributionMoney;
    }

    public void setDistributionMoney(long distributionMoney) {
        this.distributionMoney = distributionMoney;
    }

    public long getDistributionIntegral() {
        return distributionIntegral;
    }

    public void setDistributionIntegral(long distributionIntegral) {
        this.distributionIntegral = distributionIntegral;
    }

    public long getGroupDistributionBase() {
        return groupDistributionBase;
    }

    public void setGroupDistributionBase(long groupDistributionBase) {
        this.groupDistributionBase = groupDistributionBase;
    }

    public long getGroupDistributionSale() {
        return groupDistributionSale;
    }

    public void setGroupDistributionSale(long groupDistributionSale) {
        this.groupDistributionSale = groupDistributionSale;
    }

    public long getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(long payMoney) {
        this.payMoney = payMoney;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(long realPrice) {
        this.realPrice = realPrice;
    }
}
