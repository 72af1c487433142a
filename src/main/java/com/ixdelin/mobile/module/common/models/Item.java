/*
 * Holds the data of one product entry as a flat, mutable bean that is both Java-Serializable and
 * mapped to JSON: ids, count, price, title, flags, fees and weighing values. The first block of
 * fields carries Gson @SerializedName keys, while the rest rely on Gson's default mapping by field
 * name, so renaming an unannotated field changes its JSON key. Every accessor reads or writes its
 * own field with no validation, conversion or cross-field logic, so any rule linking count, price,
 * fees or flags has to be kept by callers. toString prints only a chosen subset of fields.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape;
 * adding, removing or retyping a member changes it, and Item objects serialized before the change
 * will no longer read back.
 */
public class Item implements Serializable {
    /**
     * Each key here equals its field name, so the annotation keeps the JSON key fixed even if the
     * Java field is later renamed.
     */
    @SerializedName("productId")
    private int productId;
    @SerializedName("count")
    private int count;
    @SerializedName("price")
    private long price;
    @SerializedName("title")
    private String title;
    @SerializedName("coverIcon")
    private String coverIcon;
    @SerializedName("customAttrKey")
    private String customAttrKey;
    @SerializedName("customAttrInfo")
    private String customAttrInfo;
    @SerializedName("panic")
    private boolean panic;
    @SerializedName("groupId")
    private int groupId;
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("consumeName")
    private String consumeName;
    @SerializedName("maxConsumeNum")
    private int maxConsumeNum;
    @SerializedName("consumeNum")
    private int consumeNum;
    @SerializedName("categories")
    private String categories;
    @SerializedName("additionalFee")
    private long additionalFee;
    @SerializedName("productType")
    private int productType;
    @SerializedName("saleServiceStatus")
    private String saleServiceStatus;

    private int deliverStatus;
    private int minBuyNumber;

    private String remark;
    private long id;
    private String orderId;
    private String billNum;
    private String mallId;
    /**
     * Independent of the int count above; setting one never updates the other.
     */
    private float floatingCount;
    private boolean gift;
    /**
     * Because the field itself is named isMasterProduct, its default JSON key keeps the is prefix,
     * while the setter drops it (setMasterProduct).
     */
    private boolean isMasterProduct;
    private int specialOfferType;
    private String specialOfferId;
    private long giftId;

    private boolean orderSplitUnNumFlag;
    private String splitRemark;

    /**
     * Typed as a class nested in Product and may be null; wholesaleEnable is a separate flag and
     * is not derived from whether this is set.
     */
    private Product.WholesalePricesData wholesalePricesData;
    private boolean wholesaleEnable;

    /**
     * Nothing in this class assigns presell, so it stays null unless filled by deserialization;
     * getPresell is its only accessor.
     */
    private PreSell presell;
    private String productCustom;

    private boolean cashierWeighSwitch;
    private int cashierWeighUnit;
    /**
     * cashierWeigh, cashierWeighUnit and cashierWeighSwitch are three independent values; no
     * accessor checks the switch before the weight is read or written.
     */
    private long cashierWeigh;
    private long communityIncome;

    public int getMinBuyNumber() {
        return minBuyNumber;
    }

    public void setMinBuyNumber(int minBuyNumber) {
        this.minBuyNumber = minBuyNumber;
    }

    public boolean isWholesaleEnable() {
        return wholesaleEnable;
    }

    public void setWholesaleEnable(boolean wholesaleEnable) {
        this.wholesaleEnable = wholesaleEnable;
    }

    public Product.WholesalePricesData getWholesalePricesData() {
        return wholesalePricesData;
    }

    public void setWholesalePricesData(Product.WholesalePricesData wholesalePricesData) {
        this.wholesalePricesData = wholesalePricesData;
    }

    /**
     * Returns the field itself, so callers share the same PreSell instance and must handle null.
     */
    public PreSell getPresell() {
        return presell;
    }

    public String getProductCustom() {
        return productCustom;
    }

    public void setProductCustom(String productCustom) {
        this.productCustom = productCustom;
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    /**
     * Declared after its accessors; placement has no effect in Java, and like the other int fields
     * it starts at 0.
     */
    private int presellType;

    private int integralShopAmount;

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public void setIntegralShopAmount(int integralShopAmount) {
        this.integralShopAmount = integralShopAmount;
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

    public long getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(long additionalFee) {
        this.additionalFee = additionalFee;
    }

    public float getFloatingCount() {
        return floatingCount;
    }

    public void setFloatingCount(float floatingCount) {
        this.floatingCount = floatingCount;
    }

    public int getDeliverStatus() {
        return deliverStatus;
    }

    public void setDeliverStatus(int deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public String getSaleServiceStatus() {
        return saleServiceStatus;
    }

    public void setSaleServiceStatus(String saleServiceStatus) {
        this.saleServiceStatus = saleServiceStatus;
    }

    public boolean isMasterProduct() {
        return isMasterProduct;
    }

    public void setMasterProduct(boolean masterProduct) {
        isMasterProduct = masterProduct;
    }

    public int getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(int specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public String getCustomAttrInfo() {
        return customAttrInfo;
    }

    public void setCustomAttrInfo(String customAttrInfo) {
        this.customAttrInfo = customAttrInfo;
    }

    public boolean isPanic() {
        return panic;
    }

    public void setPanic(boolean panic) {
        this.panic = panic;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getConsumeName() {
        return consumeName;
    }

    public void setConsumeName(String consumeName) {
        this.consumeName = consumeName;
    }

    public int getMaxConsumeNum() {
        return maxConsumeNum;
    }

    public void setMaxConsumeNum(int maxConsumeNum) {
        this.maxConsumeNum = maxConsumeNum;
    }

    public int getConsumeNum() {
        return consumeNum;
    }

    public void setConsumeNum(int consumeNum) {
        this.consumeNum = consumeNum;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public boolean isOrderSplitUnNumFlag() {
        return orderSplitUnNumFlag;
    }

    public void setOrderSplitUnNumFlag(boolean orderSplitUnNumFlag) {
        this.orderSplitUnNumFlag = orderSplitUnNumFlag;
    }

    public String getSplitRemark() {
        return splitRemark;
    }

    public void setSplitRemark(String splitRemark) {
        this.splitRemark = splitRemark;
    }

    /**
     * Lists only ten fields, so two Items that differ in orderId or additionalFee can print
     * identically. Example: productId 5, count 2, price 990, title Tea and nothing else set gives
     * Item{productId=5, count=2, price=990, title='Tea', coverIcon='null', customAttrKey='null',
     * customAttrInfo='null', panic='false', orderSplitUnNumFlag='false', splitRemark='null'}.
     */
    @Override
    public String toString() {
        // String concatenation turns a null String into the text null and a boolean into true or
        // false, so this never throws on unset fields.
        return "Item{" +
                "productId=" + productId +
                ", count=" + count +
                ", price=" + price +
                ", title='" + title + '\'' +
                ", coverIcon='" + coverIcon + '\'' +
                ", customAttrKey='" + customAttrKey + '\'' +
                ", customAttrInfo='" + customAttrInfo + '\'' +
                ", panic='" + panic + '\'' +
                ", orderSplitUnNumFlag='" + orderSplitUnNumFlag + '\'' +
                ", splitRemark='" + splitRemark + '\'' +
                '}';
    }

    public boolean isCashierWeighSwitch() {
        return cashierWeighSwitch;
    }

    public void setCashierWeighSwitch(boolean cashierWeighSwitch) {
        this.cashierWeighSwitch = cashierWeighSwitch;
    }

    public int getCashierWeighUnit() {
        return cashierWeighUnit;
    }

    public void setCashierWeighUnit(int cashierWeighUnit) {
        this.cashierWeighUnit = cashierWeighUnit;
    }

    public long getCashierWeigh() {
        return cashierWeigh;
    }

    public void setCashierWeigh(long cashierWeigh) {
        this.cashierWeigh = cashierWeigh;
    }

    public long getCommunityIncome() {
        return communityIncome;
    }

    public void setCommunityIncome(long communityIncome) {
        this.communityIncome = communityIncome;
    }
}
