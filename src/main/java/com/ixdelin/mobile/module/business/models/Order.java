/*
 * Holds one shop order as a flat set of fields: status codes, fee amounts, schedule times, shop
 * and member details, receipt and express data, and nested items, delivery info, a bound
 * reservation item, custom fields and split parcels. Some fields can only be read, some only
 * written, and many both. No method computes anything, so totals and fees are stored values that
 * the class does not keep in step with each other.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An order of the shop as the server keeps it; amounts are in cents and times in milliseconds.
 */
public class Order implements Serializable {
    /**
     * The order id is a String, while mallReserveId and receiverAddressId are int ids.
     */
    private String id;
    /**
     * The status and type fields in this block are plain int codes. The class defines no constants
     * and no checks, so any int can be stored.
     */
    private int orderStatus;
    private int express;
    private int orderSplitType;
    private int shippingType;
    private int mallReserveId;
    private int presellType;
    private int afterSaleStatus;
    /**
     * afterSaleStatus and afterSaleState are separate fields with separate getters, and neither is
     * derived from the other.
     */
    private int afterSaleState;
    private int payMethod;
    private int refundStatus;
    private int salesChannelsType;
    private int orderSource;
    /**
     * This is an int, while GeoArea keeps zoneCode and ReqArea keeps zoneCodeId as Strings, so
     * passing a code between them needs parsing or formatting.
     */
    private int zoneCode;
    private int receiverAddressId;
    /**
     * This field is typed int, unlike the long time fields below, so a value taken from those
     * fields needs a cast before it can be stored here.
     */
    private int orderReceiveTime;
    /**
     * integral has a setter but no getter, so callers can fill it but cannot read it back from
     * this class.
     */
    private int integral;
    /**
     * Most fee fields are int, so each one holds at most 2147483647, which is 21,474,836.47 in
     * cents. payPrice, depositPrice, total and discountFee are long.
     */
    private int balanceFee;
    private int freightFee;
    private int additionalFee;
    private int specialOfferFee;
    private int voucherFee;
    private int giftCardPrice;
    private int integralActualFee;
    private int merchantDiscountFee;
    private long payPrice;
    private int floatingFee;
    private int depositDeductionPrice;
    private long depositPrice;
    /**
     * Mixing int and long amounts works in arithmetic because Java widens the int. For example,
     * depositPrice + finalPaymentPrice gives a long.
     */
    private int finalPaymentPrice;
    private int leaderIncome;
    /**
     * The delivery and pickup start and end times come in pairs with setters. The setters accept
     * any values, and nothing requires a start to come before its end.
     */
    private long deliveryStartTime;
    private long pickupStartTime;
    private long deliveryEndTime;
    private long pickupEndTime;
    /**
     * payTime, createdAt, shipperGrabTime, updatedAt, offsetFinalPaymentAt and depositPayTime have
     * getters only.
     */
    private long payTime;
    private long createdAt;
    private long shipperGrabTime;
    private long updatedAt;
    private long offsetFinalPaymentAt;
    private long depositPayTime;
    /**
     * total and discountFee each have their own setter. Neither one is recomputed from the other
     * or from the items.
     */
    private long total;
    private long discountFee;
    /**
     * This field has the same name and type as billNum in MyBought and in
     * MallCommentPost.OrderInfo.
     */
    private String billNum;
    private String mallId;
    private String pickupPhone;
    private String mallTitle;
    private String pickUpCode;
    private String name;
    private String tel;
    private String street;
    private String memberNickName;
    private String memberPhone;
    private String memberIcon;
    private String remarks;
    private String floatingRemarks;
    /**
     * All four receipt fields are Strings, including receiptType.
     */
    private String receiptHeading;
    private String receiptNumber;
    private String receiptType;
    private String receiptContent;
    /**
     * The same pair of fields appears in each OrderSplit of memberOrderSplitLogisticsList, which
     * holds one pair per parcel.
     */
    private String expressNum;
    private String expressCompanyCode;
    private String deliveryPointId;
    /**
     * voucherId, expressAlias, zoneAddress, pickupTimeRemark and deliveryTimeRemark have setters
     * only and no getters.
     */
    private String voucherId;
    private String expressAlias;
    private String zoneAddress;
    private String pickupTimeRemark;
    private String deliveryTimeRemark;
    private String additionalFeeAlias;
    /**
     * Boolean flags start as false until they are set. supplyChainOrderFlag and hideAddressColumn
     * can only be written.
     */
    private boolean communityOrderFlag;
    private boolean floatingIsBeforeThePayed;
    private boolean integralShopFlag;
    private boolean regionAgentOrder;
    private boolean supplyChainOrderFlag;
    private boolean hideAddressColumn;
    /**
     * items, customFields and memberOrderSplitLogisticsList use concrete collection types, which
     * their getters and setters keep.
     */
    private ArrayList<Item> items;
    private DistInfo distInfo;
    private ReserveItem bindingReserveItem;
    /**
     * A LinkedHashMap iterates in insertion order, so the custom fields come back in the order
     * they were put in.
     */
    private LinkedHashMap<String, String> customFields;
    private ArrayList<OrderSplit> memberOrderSplitLogisticsList;
    /**
     * This list of ids sits separately from the int giftCardPrice amount, and the class does not
     * link the two.
     */
    private List<Long> giftCardIds;
    /**
     * Declared as Object, so it can hold a value of any type. Java serialization of the order
     * succeeds only if the value held here is itself serializable, and the same holds for
     * RegionOrder.regionAgentIncomeEntity.
     */
    private Object regionOrderIncome;

    /**
     * The id has no setter, so callers cannot assign it through this class.
     */
    public String getId() {
        return id;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts any int, and no other field changes with the status.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public int getOrderSplitType() {
        return orderSplitType;
    }

    public int getShippingType() {
        return shippingType;
    }

    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }

    public int getMallReserveId() {
        return mallReserveId;
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public int getAfterSaleState() {
        return afterSaleState;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public int getSalesChannelsType() {
        return salesChannelsType;
    }

    public void setSalesChannelsType(int salesChannelsType) {
        this.salesChannelsType = salesChannelsType;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public int getReceiverAddressId() {
        return receiverAddressId;
    }

    public void setReceiverAddressId(int receiverAddressId) {
        this.receiverAddressId = receiverAddressId;
    }

    public int getOrderReceiveTime() {
        return orderReceiveTime;
    }

    /**
     * The only way to reach integral, since the class has no getter for it.
     */
    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getBalanceFee() {
        return balanceFee;
    }

    public void setBalanceFee(int balanceFee) {
        this.balanceFee = balanceFee;
    }

    public int getFreightFee() {
        return freightFee;
    }

    public int getAdditionalFee() {
        return additionalFee;
    }

    public int getSpecialOfferFee() {
        return specialOfferFee;
    }

    public int getVoucherFee() {
        return voucherFee;
    }

    public int getGiftCardPrice() {
        return giftCardPrice;
    }

    public int getIntegralActualFee() {
        return integralActualFee;
    }

    public int getMerchantDiscountFee() {
        return merchantDiscountFee;
    }

    public long getPayPrice() {
        return payPrice;
    }

    /**
     * Stores the given amount as is, and it is not recomputed from the fees.
     */
    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public int getFloatingFee() {
        return floatingFee;
    }

    public int getDepositDeductionPrice() {
        return depositDeductionPrice;
    }

    public long getDepositPrice() {
        return depositPrice;
    }

    public int getFinalPaymentPrice() {
        return finalPaymentPrice;
    }

    public int getLeaderIncome() {
        return leaderIncome;
    }

    public long getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(long deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public long getPickupStartTime() {
        return pickupStartTime;
    }

    public void setPickupStartTime(long pickupStartTime) {
        this.pickupStartTime = pickupStartTime;
    }

    public long getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(long deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    public long getPickupEndTime() {
        return pickupEndTime;
    }

    public void setPickupEndTime(long pickupEndTime) {
        this.pickupEndTime = pickupEndTime;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getShipperGrabTime() {
        return shipperGrabTime;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getOffsetFinalPaymentAt() {
        return offsetFinalPaymentAt;
    }

    public long getDepositPayTime() {
        return depositPayTime;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Changes only total. discountFee, payPrice and items stay as they were.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public long getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(long discountFee) {
        this.discountFee = discountFee;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public String getPickUpCode() {
        return pickUpCode;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getStreet() {
        return street;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public String getMemberIcon() {
        return memberIcon;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getFloatingRemarks() {
        return floatingRemarks;
    }

    public String getReceiptHeading() {
        return receiptHeading;
    }

    public void setReceiptHeading(String receiptHeading) {
        this.receiptHeading = receiptHeading;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    public String getReceiptContent() {
        return receiptContent;
    }

    public void setReceiptContent(String receiptContent) {
        this.receiptContent = receiptContent;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public String getDeliveryPointId() {
        return deliveryPointId;
    }

    public void setDeliveryPointId(String deliveryPointId) {
        this.deliveryPointId = deliveryPointId;
    }

    /**
     * Stores only the id, and voucherFee keeps its own value.
     */
    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public void setExpressAlias(String expressAlias) {
        this.expressAlias = expressAlias;
    }

    public void setZoneAddress(String zoneAddress) {
        this.zoneAddress = zoneAddress;
    }

    public void setPickupTimeRemark(String pickupTimeRemark) {
        this.pickupTimeRemark = pickupTimeRemark;
    }

    public void setDeliveryTimeRemark(String deliveryTimeRemark) {
        this.deliveryTimeRemark = deliveryTimeRemark;
    }

    public String getAdditionalFeeAlias() {
        return additionalFeeAlias;
    }

    public boolean isCommunityOrderFlag() {
        return communityOrderFlag;
    }

    public void setCommunityOrderFlag(boolean communityOrderFlag) {
        this.communityOrderFlag = communityOrderFlag;
    }

    public boolean isFloatingIsBeforeThePayed() {
        return floatingIsBeforeThePayed;
    }

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public void setIntegralShopFlag(boolean integralShopFlag) {
        this.integralShopFlag = integralShopFlag;
    }

    public boolean isRegionAgentOrder() {
        return regionAgentOrder;
    }

    public void setRegionAgentOrder(boolean regionAgentOrder) {
        this.regionAgentOrder = regionAgentOrder;
    }

    public void setSupplyChainOrderFlag(boolean supplyChainOrderFlag) {
        this.supplyChainOrderFlag = supplyChainOrderFlag;
    }

    public void setHideAddressColumn(boolean hideAddressColumn) {
        this.hideAddressColumn = hideAddressColumn;
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this order. It is null
     * until it is set.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public DistInfo getDistInfo() {
        return distInfo;
    }

    public ReserveItem getBindingReserveItem() {
        return bindingReserveItem;
    }

    /**
     * Returns the map itself, not a copy, so a caller's changes affect this order.
     */
    public LinkedHashMap<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(LinkedHashMap<String, String> customFields) {
        this.customFields = customFields;
    }

    /**
     * This list has no setter, so the field is null unless it is filled by some route other than
     * this class's methods.
     */
    public ArrayList<OrderSplit> getMemberOrderSplitLogisticsList() {
        return memberOrderSplitLogisticsList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setGiftCardIds(List<Long> giftCardIds) {
        this.giftCardIds = giftCardIds;
    }

    /**
     * Accepts a value of any type, and the class never reads it back.
     */
    public void setRegionOrderIncome(Object regionOrderIncome) {
        this.regionOrderIncome = regionOrderIncome;
    }
}
