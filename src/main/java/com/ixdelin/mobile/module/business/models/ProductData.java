/*
 * Mutable, Serializable bean describing one product entry: identity, price and fee amounts, stock
 * and buy-quantity rules, presell, wholesale, points-exchange, offer and mall fields, each behind
 * a getter and setter. Two places go beyond plain access. isPresell combines the presell record
 * with the current clock. equals and hashCode define identity from id and, when present,
 * customAttrKey, so the same product id with different attribute keys counts as a distinct entry
 * in sets and maps. Fields are declared in several blocks across the class, so check the whole
 * file when adding one.
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.PreSell;
import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class implements Serializable, Java serialization succeeds only if every
 * non-transient field type, including PreSell, MallScope and Product.WholesalePricesData, is
 * serializable too.
 */
public class ProductData implements Serializable {
    /**
     * First part of the identity used by equals and hashCode.
     */
    private String id;
    private String imageUrl;
    private String title;
    private long price;
    private int count;
    /**
     * Pins the JSON key to additionalFee, so renaming the Java field would not change the
     * serialized name.
     */
    @SerializedName(value = "additionalFee")
    private long additionalFee;
    /**
     * Starts at 1 rather than 0, so an instance whose value is never set reports 1.
     */
    private int producttype2 = 1;
    private Product.WholesalePricesData wholesalePricesData;
    private boolean wholesaleEnable;

    public int getProducttype2() {
        return producttype2;
    }

    public void setProducttype2(int producttype2) {
        this.producttype2 = producttype2;
    }

    //预售商品
    private PreSell presell;
    /**
     * Independent of producttype2: the two are set and read separately, and nothing here keeps
     * them in step.
     */
    private int productType;


    /**
     * Reports whether the presell window is still ahead. It reads the clock once in epoch
     * milliseconds and compares it with the presell record. Type 1 is true while presellStartAt
     * lies in the future, and type 2 while presellEndAt does. Any other type gives false. Example:
     * type 1 with a start of now + 60000 ms returns true for the next minute and false after that.
     */
    public boolean isPresell() {
        long timeStamp = System.currentTimeMillis();
        // A missing presell record always yields false, before any timestamp is read from it.
        if (presell == null) {
            return false;
        }
        // Both comparisons are strict, so a start or end equal to the current millisecond already
        // counts as passed.
        return (presell.getPresellType() == 1 && presell.getPresellStartAt() > timeStamp)
                || (presell.getPresellType() == 2 && presell.getPresellEndAt() > timeStamp);

    }

    public PreSell getPresell() {
        return presell;
    }

    public void setPresell(PreSell presell) {
        this.presell = presell;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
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

    private long originalPrice;
    private boolean valid;
    private int stock;
    private int stockControl;
    /**
     * Second part of the identity, checked by equals only when this entry's value is non-empty.
     */
    private String customAttrKey;
    private List<String> type;
    private int addNumber;
    private int minBuyNumber;
    private String unit;
    private String attrText;

    private boolean integralExchangePermit;
    private int integralExchangeScale;

    private String attrContent;
    private String label;
    private boolean checked;
    private String freightId;
    private boolean isNeedPost;
    private boolean panic;
    private boolean isHideBalancePay;
    private String mallId;
    private String mallTitle;
    private int postType;
    private MallScope mallScope;
    private boolean isLimitBuy;
    private int limitBuyNumber;
    private int groupId;
    private int integralShopPrice;
    private boolean integralShopFlag;
    private int integralShopAmount;
    private String specialOfferId;
    private int specialOfferType;
    private String serialNumber;

    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public void setIntegralShopPrice(int integralShopPrice) {
        this.integralShopPrice = integralShopPrice;
    }

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public void setIntegralShopFlag(boolean integralShopFlag) {
        this.integralShopFlag = integralShopFlag;
    }

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public void setIntegralShopAmount(int integralShopAmount) {
        this.integralShopAmount = integralShopAmount;
    }

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public int getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(int specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(long additionalFee) {
        this.additionalFee = additionalFee;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getMinBuyNumber() {
        return minBuyNumber;
    }

    public void setMinBuyNumber(int minBuyNumber) {
        this.minBuyNumber = minBuyNumber;
    }

    public int getAddNumber() {
        return addNumber;
    }

    public void setAddNumber(int addNumber) {
        this.addNumber = addNumber;
    }

    /**
     * Returns the stored list reference, so edits a caller makes to it change this entry.
     */
    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStockControl() {
        return stockControl;
    }

    public void setStockControl(int stockControl) {
        this.stockControl = stockControl;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ProductData. When this
     * entry's customAttrKey is empty, only the ids are compared. Otherwise both id and
     * customAttrKey must match. Example: id "7" with key "red" equals id "7" with key "red", but
     * not id "7" with key "blue".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductData data = (ProductData) o;
        // TextUtils.isEmpty treats null and "" alike, so both fall into the id-only branch.
        if (TextUtils.isEmpty(customAttrKey)) {
            return id.equals(data.id);
        } else {
            return id.equals(data.id) && customAttrKey.equals(data.customAttrKey);
        }
    }

    /**
     * Hashes only the id, which stays consistent with equals because two equal entries always
     * share an id. Entries that differ only in customAttrKey land in the same bucket and are then
     * told apart by equals. A null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getAttrText() {
        return attrText;
    }

    public void setAttrText(String attrText) {
        this.attrText = attrText;
    }

    public boolean isIntegralExchangePermit() {
        return integralExchangePermit;
    }

    public void setIntegralExchangePermit(boolean integralExchangePermit) {
        this.integralExchangePermit = integralExchangePermit;
    }

    public int getIntegralExchangeScale() {
        return integralExchangeScale;
    }

    public void setIntegralExchangeScale(int integralExchangeScale) {
        this.integralExchangeScale = integralExchangeScale;
    }

    public String getAttrContent() {
        return attrContent;
    }

    public void setAttrContent(String attrContent) {
        this.attrContent = attrContent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFreightId() {
        return freightId;
    }

    public void setFreightId(String freightId) {
        this.freightId = freightId;
    }

    public boolean isNeedPost() {
        return isNeedPost;
    }

    public void setNeedPost(boolean needPost) {
        isNeedPost = needPost;
    }

    public boolean isPanic() {
        return panic;
    }

    public void setPanic(boolean panic) {
        this.panic = panic;
    }

    public boolean isHideBalancePay() {
        return isHideBalancePay;
    }

    public void setHideBalancePay(boolean hideBalancePay) {
        isHideBalancePay = hideBalancePay;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getMallTitle() {
        return mallTitle;
    }

    public void setMallTitle(String mallTitle) {
        this.mallTitle = mallTitle;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public MallScope getMallScope() {
        return mallScope;
    }

    public void setMallScope(MallScope mallScope) {
        this.mallScope = mallScope;
    }

    public boolean isLimitBuy() {
        return isLimitBuy;
    }

    public void setLimitBuy(boolean limitBuy) {
        isLimitBuy = limitBuy;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public void setLimitBuyNumber(int limitBuyNumber) {
        this.limitBuyNumber = limitBuyNumber;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Prints a subset for logging. Presell, wholesale, points-shop, special-offer, serial-number,
     * unit and buy-quantity fields are left out. From isNeedPost onward, values are wrapped in
     * quotes even though they are booleans or numbers.
     */
    @Override
    public String toString() {
        return "ProductData{" +
                "id='" + id + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", originalPrice=" + originalPrice +
                ", valid=" + valid +
                ", stock=" + stock +
                ", stockControl=" + stockControl +
                ", customAttrKey='" + customAttrKey + '\'' +
                ", attrText='" + attrText + '\'' +
                ", attrContent='" + attrContent + '\'' +
                ", integralExchangePermit=" + integralExchangePermit +
                ", integralExchangeScale=" + integralExchangeScale +
                ", label='" + label + '\'' +
                ", checked=" + checked +
                ", freightId='" + freightId + '\'' +
                ", isNeedPost='" + isNeedPost + '\'' +
                ", panic='" + panic + '\'' +
                ", isHideBalancePay='" + isHideBalancePay + '\'' +
                ", mallId='" + mallId + '\'' +
                ", mallTitle='" + mallTitle + '\'' +
                ", postType='" + postType + '\'' +
                ", mallScope='" + mallScope + '\'' +
                ", isLimitBuy='" + isLimitBuy + '\'' +
                ", limitBuyNumber='" + limitBuyNumber + '\'' +
                ", groupId='" + groupId + '\'' +
                '}';
    }
}
