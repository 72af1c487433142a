/*
 * A plain bean of price figures for a reserve order, with one getter and setter per field and no
 * logic. Amounts are longs, availableVoucherCount is an int, and balanceBefore is a float. Nothing
 * here computes a field from the others or checks that the used and after values add up. Each
 * value is kept exactly as set or deserialized.
 */
package com.ixdelin.mobile.module.reverse.model;

public class ReserveOrderCalFee {

    /**
     * originPrice and realPrice are stored separately; realPrice is not derived from originPrice
     * and the deductions.
     */
    private long originPrice;
    private long realPrice;
    private long usedBalance;
    private long usedPrepay;
    private long usedVoucher;
    /**
     * A count, not an amount; it defaults to 0 when absent.
     */
    private int availableVoucherCount;
    /**
     * The three after-price fields are independent longs. The class does not enforce any order of
     * deduction between them.
     */
    private long afterBalancePrice;
    private long afterPrepayPrice;
    private long afterVoucherPrice;
    /**
     * A float, unlike the long amounts around it. A float keeps 24 bits of mantissa, so integers
     * above 16,777,216 are not all stored exactly; for example, 16,777,217 reads back as
     * 16,777,216.
     */
    private float balanceBefore;

    /**
     * usedIntegral and afterIntegralPrice sit alongside the integral fields below. The exchange
     * rule is only stored here and never applied to compute usedIntegralInMoney.
     */
    private long usedIntegral;
    private long afterIntegralPrice;
    private long integralOfMember;//用户当前的积分
    private long integralExchangeRule;//积分兑换规则 多少积分可以兑换 多少钱
    private long usedIntegralInMoney;//使用的积分抵扣多少钱

    /**
     * depositWillReturn and memberDiscountFee share their names with fields in ReserveOrder, but
     * this class keeps its own copies and links to neither.
     */
    private long depositWillReturn;
    private long memberDiscountFee;

    public long getMemberDiscountFee() {
        return memberDiscountFee;
    }

    public void setMemberDiscountFee(long memberDiscountFee) {
        this.memberDiscountFee = memberDiscountFee;
    }

    public long getDepositWillReturn() {
        return depositWillReturn;
    }

    public void setDepositWillReturn(long depositWillReturn) {
        this.depositWillReturn = depositWillReturn;
    }

    public long getIntegralExchangeRule() {
        return integralExchangeRule;
    }

    public void setIntegralExchangeRule(long integralExchangeRule) {
        this.integralExchangeRule = integralExchangeRule;
    }

    public long getUsedIntegralInMoney() {
        return usedIntegralInMoney;
    }

    public void setUsedIntegralInMoney(long usedIntegralInMoney) {
        this.usedIntegralInMoney = usedIntegralInMoney;
    }

    public long getIntegralOfMember() {
        return integralOfMember;
    }

    public void setIntegralOfMember(long integralOfMember) {
        this.integralOfMember = integralOfMember;
    }

    public long getAfterIntegralPrice() {
        return afterIntegralPrice;
    }

    public void setAfterIntegralPrice(long afterIntegralPrice) {
        this.afterIntegralPrice = afterIntegralPrice;
    }

    public long getUsedIntegral() {
        return usedIntegral;
    }

    public void setUsedIntegral(long usedIntegral) {
        this.usedIntegral = usedIntegral;
    }

    public float getBalanceBefore() {
        return balanceBefore;
    }

    public void setBalanceBefore(float balanceBefore) {
        this.balanceBefore = balanceBefore;
    }

    public int getAvailableVoucherCount() {
        return availableVoucherCount;
    }

    public void setAvailableVoucherCount(int availableVoucherCount) {
        this.availableVoucherCount = availableVoucherCount;
    }

    public long getAfterBalancePrice() {
        return afterBalancePrice;
    }

    public void setAfterBalancePrice(long afterBalancePrice) {
        this.afterBalancePrice = afterBalancePrice;
    }

    public long getAfterPrepayPrice() {
        return afterPrepayPrice;
    }

    public void setAfterPrepayPrice(long afterPrepayPrice) {
        this.afterPrepayPrice = afterPrepayPrice;
    }

    public long getAfterVoucherPrice() {
        return afterVoucherPrice;
    }

    public void setAfterVoucherPrice(long afterVoucherPrice) {
        this.afterVoucherPrice = afterVoucherPrice;
    }

    public long getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(long originPrice) {
        this.originPrice = originPrice;
    }

    public long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(long realPrice) {
        this.realPrice = realPrice;
    }

    public long getUsedBalance() {
        return usedBalance;
    }

    public void setUsedBalance(long usedBalance) {
        this.usedBalance = usedBalance;
    }

    public long getUsedPrepay() {
        return usedPrepay;
    }

    public void setUsedPrepay(long usedPrepay) {
        this.usedPrepay = usedPrepay;
    }

    public long getUsedVoucher() {
        return usedVoucher;
    }

    public void setUsedVoucher(long usedVoucher) {
        this.usedVoucher = usedVoucher;
    }

}
