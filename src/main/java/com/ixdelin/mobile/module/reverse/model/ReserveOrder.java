/*
 * Holds one reserve order as a mutable bean. Its fields are filled either from JSON, with a few
 * keys fixed by Gson's @SerializedName, or through the setters, and each accessor reads or writes
 * a single field. Apart from the accessors, the only logic is getFormattedDurationDate, which
 * turns the raw durationDate string into display text. That method takes its separator from the
 * module's string resources, so it needs a Context. No method checks one field against another, so
 * amounts, ids and flags are stored exactly as they arrive.
 */
package com.ixdelin.mobile.module.reverse.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.reverse.R;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable lets an instance go through Java serialization. That also serializes
 * the chargeOffLog object and the customAttr list with its elements, so their types must be
 * serializable too whenever those fields are non-null.
 */
public class ReserveOrder implements Serializable {


    /**
     * The member's phone, separate from serverPhone further down. Nothing here copies one into the
     * other.
     */
    private String phone;
    private String range;
    private String remark;
    private String remarkSub;
    private String contactName;
    private String reserveName;
    private String reservePic;
    private String reserveSubTitle;
    private String storeId;
    private String storeName;

    /**
     * Stored as raw long values. This class does no time conversion or formatting on them, unlike
     * durationDate, which has a formatting helper.
     */
    private long createdAt;
    private long updatedAt;
    /**
     * The deposit, depositWillReturn and depositReturned are independent fields. This class never
     * derives one from another, so keeping them consistent is up to whoever sets them.
     */
    private long reserveDeposit;
    private long reserveId;
    private long memId;
    /**
     * 服务器时间
     */
    private long mReserveOrder;
    /**
     * 预约状态
     */
    private int status;
    /**
     * 订单id
     */
    private String id;

    /**
     * 账单号
     */
    private String billNum;

    /**
     * Raw slot strings. Only durationDate gets formatted here; the other two are passed through
     * unchanged.
     */
    private String durationDate;
    private String durationKey;
    private String durationTime;
    /**
     * Two separate int codes with no constants or checks in this class. Any value, including the
     * default 0, is stored as given.
     */
    private int type;
    private int reserveType;

    private String specialOfferId;
    private String specialOfferType;
    private int promotionType;
    /**
     * Has the same name as a field in ReserveOrderCalFee, but nothing here copies values between
     * the two classes.
     */
    private long memberDiscountFee;
    private int serverSource;

    /**
     * The expire date for a reserve order
     */
    private long expireDate;

    /**
     * Four values in two type-and-duration pairs, one for time and one for payment. They are
     * stored independently and never read together in this class.
     */
    private int immutableTimeType;
    private long immutableTimeDuration;
    private int immutablePayType;
    private long immutablePayDuration;

    /**
     * A missing JSON value leaves these primitives at 0, the same as an explicit 0.
     */
    private int payType;
    private long payMoney;
    /**
     * A missing coordinate reads as 0.0, which can't be told apart from a real 0.0 value.
     */
    private double memberLatitude;
    private double memberLongitude;

    /**
     * Primitive booleans default to false when absent from the input.
     */
    private boolean balanceSwitch;
    private boolean prepayCardSwitch;
    private boolean integralSwitch;
    private boolean immutablePayStatus;

    private String mallId;
    private int durationMax;
    private boolean hideDetailMapSwitch;
    private String mallName;


    /**
     * orderQuantity is an int and quantityUnit a free string. They are not combined or validated
     * here.
     */
    private int orderQuantity;
    private String quantityUnit;
    /**
     * finalAmount and the balance, prepay card and voucher amounts are independent longs. No sum
     * or bound is checked, so a mismatch between them passes silently.
     */
    private long finalAmount;
    private long balanceAmount;
    private long precardAmount;
    private long voucherAmount;
    private String voucherId;

    /**
     * orderId (long), id (String), orderBillNum and billNum are four distinct identifier fields.
     * Each has its own accessors, and nothing here maps one to another.
     */
    private long orderId;

    private String orderBillNum;

    /**
     * This accessor sits among the field declarations; member order has no effect on Java or on
     * Gson's field mapping.
     */
    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    //服务
    private int serverId;
    /**
     * The server-related fields are plain values; visualizeServer defaults to false when absent.
     */
    private String serverName;
    private String serverAlias;
    private String serverImage;
    private boolean visualizeServer;
    /**
     * The annotation fixes the JSON key at "chargeOffLog", so renaming the field won't change what
     * is read or written.
     */
    @SerializedName("chargeOffLog")
    private ChargeOffLog chargeOffLog;

    /**
     * The explicit null means getCustomAttr returns null until a list is set or deserialized.
     * Callers must handle null as well as an empty list.
     */
    private List<ReserveCustomAttr> customAttr = null;
    private long depositWillReturn;
    private boolean depositReturned;
    private String aliasForDeposit;

    /**
     * integralUsed is an int while integralAmount is a long. The class does not relate them.
     */
    private int integralUsed;
    private long integralAmount;
    private String serverPhone;

    /**
     * Has a getter but no setter, so outside deserialization this class gives callers no way to
     * change it.
     */
    private long retainageAmount;

    /**
     * The key is pinned by the annotation. Like retainageAmount, this field and supportRetainage
     * below have getters only.
     */
    @SerializedName("retainagePayTime") // 尾款支付截止时间
    private long retainagePayTime;

    @SerializedName("supportRetainage") // 是否支持尾款
    private boolean supportRetainage;

    /**
     * Getter only; with no setter, the flag stays at its default false unless it arrives from
     * deserialization.
     */
    public boolean isHideDetailMapSwitch() {
        return hideDetailMapSwitch;
    }

    public boolean isSupportRetainage() {
        return supportRetainage;
    }

    public long getRetainageAmount() {
        return retainageAmount;
    }


    public long getRetainagePayTime() {
        return retainagePayTime;
    }

    public ChargeOffLog getChargeOffLog() {
        return chargeOffLog;
    }


    public void setChargeOffLog(ChargeOffLog chargeOffLog) {
        this.chargeOffLog = chargeOffLog;
    }

    public String getOrderBillNum() {
        return orderBillNum;
    }

    public void setOrderBillNum(String orderBillNum) {
        this.orderBillNum = orderBillNum;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    public long getMemberDiscountFee() {
        return memberDiscountFee;
    }

    public void setMemberDiscountFee(long memberDiscountFee) {
        this.memberDiscountFee = memberDiscountFee;
    }

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(String specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public int getServerSource() {
        return serverSource;
    }

    public void setServerSource(int serverSource) {
        this.serverSource = serverSource;
    }

    public boolean isDepositReturned() {
        return depositReturned;
    }

    public void setDepositReturned(boolean depositReturned) {
        this.depositReturned = depositReturned;
    }

    public double getMemberLatitude() {
        return memberLatitude;
    }

    public void setMemberLatitude(double memberLatitude) {
        this.memberLatitude = memberLatitude;
    }

    public double getMemberLongitude() {
        return memberLongitude;
    }

    public void setMemberLongitude(double memberLongitude) {
        this.memberLongitude = memberLongitude;
    }

    public long getDepositWillReturn() {
        return depositWillReturn;
    }

    public void setDepositWillReturn(long depositWillReturn) {
        this.depositWillReturn = depositWillReturn;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this order.
     */
    public List<ReserveCustomAttr> getCustomAttr() {
        return customAttr;
    }

    /**
     * Keeps the given reference as is; null is accepted and later returned by getCustomAttr.
     */
    public void setCustomAttr(List<ReserveCustomAttr> customAttr) {
        this.customAttr = customAttr;
    }

    public boolean isVisualizeServer() {
        return visualizeServer;
    }

    public void setVisualizeServer(boolean visualizeServer) {
        this.visualizeServer = visualizeServer;
    }

    public String getServerImage() {
        return serverImage;
    }

    public void setServerImage(String serverImage) {
        this.serverImage = serverImage;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerAlias() {
        return serverAlias;
    }

    public void setServerAlias(String serverAlias) {
        this.serverAlias = serverAlias;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getIntegralUsed() {
        return integralUsed;
    }

    public void setIntegralUsed(int integralUsed) {
        this.integralUsed = integralUsed;
    }

    public long getIntegralAmount() {
        return integralAmount;
    }

    public void setIntegralAmount(long integralAmount) {
        this.integralAmount = integralAmount;
    }

    public String getAliasForDeposit() {
        return aliasForDeposit;
    }

    public void setAliasForDeposit(String aliasForDeposit) {
        this.aliasForDeposit = aliasForDeposit;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public int getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(int orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public long getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(long finalAmount) {
        this.finalAmount = finalAmount;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public long getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(long balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public long getPrecardAmount() {
        return precardAmount;
    }

    public void setPrecardAmount(long precardAmount) {
        this.precardAmount = precardAmount;
    }

    public long getVoucherAmount() {
        return voucherAmount;
    }

    public void setVoucherAmount(long voucherAmount) {
        this.voucherAmount = voucherAmount;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public boolean isImmutablePayStatus() {
        return immutablePayStatus;
    }

    public void setImmutablePayStatus(boolean immutablePayStatus) {
        this.immutablePayStatus = immutablePayStatus;
    }

    public int getDurationMax() {
        return durationMax;
    }

    public void setDurationMax(int durationMax) {
        this.durationMax = durationMax;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getDurationDate() {
        return durationDate;
    }

    /**
     * Picks a format by the length of durationDate. Above 20 characters, it joins the first 10
     * characters, the localized separator, and the last "_"-separated segment cut before its first
     * "$". From 11 to 20 characters it keeps the first 10, and at 10 or fewer it returns the value
     * unchanged. A null durationDate throws NullPointerException at the first length check.
     */
    public String getFormattedDurationDate(Context context){
        String ret = null;
        // Example: "AAAAAAAAAA_BBBBBBBBBB$x" has 23 characters, so it takes this branch and yields
        // "AAAAAAAAAA" + separator + "BBBBBBBBBB".
        if (durationDate.length() > 20){
            //多天预约
            ret = durationDate.substring(0, 10).concat(context.getString(R.string.activity_reserve_date_choose_to));
            // If the string has no "_", split returns a one-element array, so the last segment is
            // the whole string and its start appears on both sides of the separator.
            String[] date = durationDate.split("_");
            // Cuts at the first "$" only; anything after it, including further "$" characters, is
            // dropped.
            if (date[date.length - 1].contains("$")){
                ret = ret.concat(date[date.length - 1].substring(0, date[date.length - 1].indexOf("$")));
            }else {
                ret = ret.concat(date[date.length - 1]);
            }
        }else if (durationDate.length() > 10){
            ret = durationDate.substring(0, 10);
        }else {
            // Values of 10 characters or fewer, including the empty string, come back unchanged.
            ret = durationDate;
        }
        return ret;
    }

    public void setDurationDate(String durationDate) {
        this.durationDate = durationDate;
    }

    public String getDurationKey() {
        return durationKey;
    }

    public void setDurationKey(String durationKey) {
        this.durationKey = durationKey;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }


    public long getExpireDate() {
        return expireDate;
    }
    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getImmutablePayDuration() {
        return immutablePayDuration;
    }

    public void setImmutablePayDuration(long immutablePayDuration) {
        this.immutablePayDuration = immutablePayDuration;
    }

    public int getImmutablePayType() {
        return immutablePayType;
    }

    public void setImmutablePayType(int immutablePayType) {
        this.immutablePayType = immutablePayType;
    }

    public long getImmutableTimeDuration() {
        return immutableTimeDuration;
    }

    public void setImmutableTimeDuration(long immutableTimeDuration) {
        this.immutableTimeDuration = immutableTimeDuration;
    }

    public int getImmutableTimeType() {
        return immutableTimeType;
    }

    public void setImmutableTimeType(int immutableTimeType) {
        this.immutableTimeType = immutableTimeType;
    }

    public long getMemId() {
        return memId;
    }

    public void setMemId(long memId) {
        this.memId = memId;
    }

    public long getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(long payMoney) {
        this.payMoney = payMoney;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarkSub() {
        return remarkSub;
    }

    public void setRemarkSub(String remarkSub) {
        this.remarkSub = remarkSub;
    }

    public long getReserveDeposit() {
        return reserveDeposit;
    }

    public void setReserveDeposit(long reserveDeposit) {
        this.reserveDeposit = reserveDeposit;
    }

    public long getReserveId() {
        return reserveId;
    }

    public void setReserveId(long reserveId) {
        this.reserveId = reserveId;
    }

    public String getReserveName() {
        return reserveName;
    }

    public void setReserveName(String reserveName) {
        this.reserveName = reserveName;
    }

    public String getReservePic() {
        return reservePic;
    }

    public void setReservePic(String reservePic) {
        this.reservePic = reservePic;
    }

    public String getReserveSubTitle() {
        return reserveSubTitle;
    }

    public void setReserveSubTitle(String reserveSubTitle) {
        this.reserveSubTitle = reserveSubTitle;
    }

    public int getReserveType() {
        return reserveType;
    }

    public void setReserveType(int reserveType) {
        this.reserveType = reserveType;
    }

    /**
     * Reads the field mReserveOrder, which the field's own comment marks as server time. The
     * accessor names don't match the field name, so search for mReserveOrder when tracing JSON
     * input.
     */
    public long getServerTime() {
        return mReserveOrder;
    }
    /**
     * Writes the same mReserveOrder field that getServerTime reads; the method name is spelled
     * setServerTine.
     */
    public void setServerTine(long serverTime) {
        this.mReserveOrder = serverTime;
    }
    /**
     * An int code with no constants or range checks here; the default is 0 when no value is set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isBalanceSwitch() {
        return balanceSwitch;
    }

    public void setBalanceSwitch(boolean balanceSwitch) {
        this.balanceSwitch = balanceSwitch;
    }

    public boolean isPrepayCardSwitch() {
        return prepayCardSwitch;
    }

    public void setPrepayCardSwitch(boolean prepayCardSwitch) {
        this.prepayCardSwitch = prepayCardSwitch;
    }

    public boolean isIntegralSwitch() {
        return integralSwitch;
    }

    public void setIntegralSwitch(boolean integralSwitch) {
        this.integralSwitch = integralSwitch;
    }

    public String getServerPhone() {
        return serverPhone;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
    }

    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }
}
