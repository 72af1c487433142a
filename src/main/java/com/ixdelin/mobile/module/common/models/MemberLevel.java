/*
 * Carries one membership level's settings as a flat serializable bean: identity and rank, discount
 * and points factor, many int amounts and counters, distribution income shares, background images
 * and related products. Every accessor reads or writes its own field with no validation,
 * conversion or dependency between fields. Group distribution tiers are held as a list of the
 * static nested GroupDistributionsBean. A few fields, such as memberPriceRatio, product and
 * checked, have getters only, so they keep their defaults unless deserialization fills them.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so one is computed from the class shape, and adding or removing
 * members stops older serialized MemberLevel objects from reading back.
 */
public class MemberLevel implements Serializable {

    private int id;
    private String name; //会员等级名
    /**
     * A bare int with no scale or range check; whatever value is set comes back unchanged.
     */
    private int discount;
    private int level; //等级
    private int integralFactor; //积分倍率
    /**
     * expireTime is a long while createdAt and updatedAt are ints; the three are independent, and
     * setting one never updates another.
     */
    private long expireTime;
    private int createdAt;
    private int updatedAt;

    private int previousLevelId; //前置等级id
    private String previousLevelName; //前置等级名字

    /**
     * These amounts are ints, so each can hold at most 2,147,483,647; a larger value cannot be
     * stored here.
     */
    private int totalChargeAmount;
    private int totalConsumeAmount;
    private int amount;
    private int providePurchase;
    private int bonus;
    /**
     * Only stored; nothing in this class reacts to this flag.
     */
    private boolean automaticUpdate;
    private int distributorNumber;
    private int distributorLevel;
    private int totalSale;
    private int itemExpirationDate;
    private int beforeMemberLevel;
    private boolean supportBalancePay;
    //分组拼团分销收益占比
    private int groupIncomeProportion;
    //拼团分销收益占比
    private int trainIncomeProportion;
    //分组拼团消费赠送会员分销占比
    private int groupIncomeProportionConsume;
    //拼团消费赠送会员分销占比
    private int trainIncomeProportionConsume;

    /**
     * Only stored and returned; no platform check happens here.
     */
    private boolean supportApplePurchase;   //是否支持苹果内购

    /**
     * specifiedProductAmount, prepayCardChargeAmount and conditionType are plain ints returned as
     * set; conditionType's values are not interpreted anywhere in this class.
     */
    private int specifiedProductAmount;

    private int prepayCardChargeAmount;

    private int conditionType;

    // 层级分销销售额
    private int hierarchyDistributionSales;

    /**
     * A String, unlike the int id above; the two fields are unrelated in this class.
     */
    private String skuId;

    /**
     * getGroupDistributions returns this list itself, so it can be null and edits made through it
     * change this MemberLevel.
     */
    private List<GroupDistributionsBean> groupDistributions;

    private String membershipCardBackground; //会员卡背景
    private String levelCorrespondsBackground; //升级对应背景
    private String memberCodeBackground; //升级二维码背景
    private String memberLevelInterestPicture;

    /**
     * checked and product have getters only and return the stored lists themselves, so they can be
     * null and edits through them change this object.
     */
    private List<String> checked;
    private List<Product> product; //商品

    /**
     * Declared as Number, so the value may be any subtype such as Integer or Double; callers pick
     * intValue or doubleValue, and the narrower one loses precision, e.g. a stored 0.85 read with
     * intValue gives 0.
     */
    public Number getMemberPriceRatio() {
        return memberPriceRatio;
    }

    /**
     * Declared after its getter and has no setter, so it stays null unless deserialization fills
     * it.
     */
    private Number memberPriceRatio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIntegralFactor() {
        return integralFactor;
    }

    public void setIntegralFactor(int integralFactor) {
        this.integralFactor = integralFactor;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getPreviousLevelId() {
        return previousLevelId;
    }

    public void setPreviousLevelId(int previousLevelId) {
        this.previousLevelId = previousLevelId;
    }

    public String getPreviousLevelName() {
        return previousLevelName;
    }

    public void setPreviousLevelName(String previousLevelName) {
        this.previousLevelName = previousLevelName;
    }

    public int getTotalChargeAmount() {
        return totalChargeAmount;
    }

    public void setTotalChargeAmount(int totalChargeAmount) {
        this.totalChargeAmount = totalChargeAmount;
    }

    public int getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(int totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getProvidePurchase() {
        return providePurchase;
    }

    public void setProvidePurchase(int providePurchase) {
        this.providePurchase = providePurchase;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public boolean isAutomaticUpdate() {
        return automaticUpdate;
    }

    public void setAutomaticUpdate(boolean automaticUpdate) {
        this.automaticUpdate = automaticUpdate;
    }

    public int getDistributorNumber() {
        return distributorNumber;
    }

    public void setDistributorNumber(int distributorNumber) {
        this.distributorNumber = distributorNumber;
    }

    public int getDistributorLevel() {
        return distributorLevel;
    }

    public void setDistributorLevel(int distributorLevel) {
        this.distributorLevel = distributorLevel;
    }

    public int getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(int totalSale) {
        this.totalSale = totalSale;
    }

    public int getItemExpirationDate() {
        return itemExpirationDate;
    }

    public void setItemExpirationDate(int itemExpirationDate) {
        this.itemExpirationDate = itemExpirationDate;
    }

    public int getBeforeMemberLevel() {
        return beforeMemberLevel;
    }

    public void setBeforeMemberLevel(int beforeMemberLevel) {
        this.beforeMemberLevel = beforeMemberLevel;
    }

    public boolean isSupportBalancePay() {
        return supportBalancePay;
    }

    public void setSupportBalancePay(boolean supportBalancePay) {
        this.supportBalancePay = supportBalancePay;
    }

    public int getGroupIncomeProportion() {
        return groupIncomeProportion;
    }

    public void setGroupIncomeProportion(int groupIncomeProportion) {
        this.groupIncomeProportion = groupIncomeProportion;
    }

    public int getTrainIncomeProportion() {
        return trainIncomeProportion;
    }

    public void setTrainIncomeProportion(int trainIncomeProportion) {
        this.trainIncomeProportion = trainIncomeProportion;
    }

    public int getGroupIncomeProportionConsume() {
        return groupIncomeProportionConsume;
    }

    public void setGroupIncomeProportionConsume(int groupIncomeProportionConsume) {
        this.groupIncomeProportionConsume = groupIncomeProportionConsume;
    }

    public int getTrainIncomeProportionConsume() {
        return trainIncomeProportionConsume;
    }

    public void setTrainIncomeProportionConsume(int trainIncomeProportionConsume) {
        this.trainIncomeProportionConsume = trainIncomeProportionConsume;
    }

    public int getSpecifiedProductAmount() {
        return specifiedProductAmount;
    }

    public void setSpecifiedProductAmount(int specifiedProductAmount) {
        this.specifiedProductAmount = specifiedProductAmount;
    }

    public int getPrepayCardChargeAmount() {
        return prepayCardChargeAmount;
    }

    public void setPrepayCardChargeAmount(int prepayCardChargeAmount) {
        this.prepayCardChargeAmount = prepayCardChargeAmount;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getHierarchyDistributionSales() {
        return hierarchyDistributionSales;
    }

    public void setHierarchyDistributionSales(int hierarchyDistributionSales) {
        this.hierarchyDistributionSales = hierarchyDistributionSales;
    }

    public boolean isSupportApplePurchase() {
        return supportApplePurchase;
    }

    public void setSupportApplePurchase(boolean supportApplePurchase) {
        this.supportApplePurchase = supportApplePurchase;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getMembershipCardBackground() {
        return membershipCardBackground;
    }

    public void setMembershipCardBackground(String membershipCardBackground) {
        this.membershipCardBackground = membershipCardBackground;
    }

    public String getLevelCorrespondsBackground() {
        return levelCorrespondsBackground;
    }

    public void setLevelCorrespondsBackground(String levelCorrespondsBackground) {
        this.levelCorrespondsBackground = levelCorrespondsBackground;
    }

    public String getMemberCodeBackground() {
        return memberCodeBackground;
    }

    /**
     * Like memberCodeBackground, this field has no setter in this class.
     */
    public String getMemberLevelInterestPicture() {
        return memberLevelInterestPicture;
    }

    public List<GroupDistributionsBean> getGroupDistributions() {
        return groupDistributions;
    }

    public void setGroupDistributions(List<GroupDistributionsBean> groupDistributions) {
        this.groupDistributions = groupDistributions;
    }

    public List<String> getChecked() {
        return checked;
    }

    public List<Product> getProduct() {
        return product;
    }

    /**
     * Static, so unlike the inner classes of MallScopeBase it needs no enclosing instance: it can
     * be built with new MemberLevel.GroupDistributionsBean() and serialized on its own.
     */
    public static class GroupDistributionsBean implements Serializable {
        private int memberLevelId;
        /**
         * startAmount and endAmount are independent ints; nothing here checks that start is not
         * above end, or that percentage lies in any range.
         */
        private int startAmount;
        private int endAmount;
        private int percentage;

        public int getMemberLevelId() {
            return memberLevelId;
        }

        public void setMemberLevelId(int memberLevelId) {
            this.memberLevelId = memberLevelId;
        }

        public int getStartAmount() {
            return startAmount;
        }

        public void setStartAmount(int startAmount) {
            this.startAmount = startAmount;
        }

        public int getEndAmount() {
            return endAmount;
        }

        public void setEndAmount(int endAmount) {
            this.endAmount = endAmount;
        }

        /**
         * Returned as stored: a stored 15 comes back as 15, with no division applied, so any
         * scaling to a fraction happens in the caller.
         */
        public int getPercentage() {
            return percentage;
        }

        public void setPercentage(int percentage) {
            this.percentage = percentage;
        }
    }
}
