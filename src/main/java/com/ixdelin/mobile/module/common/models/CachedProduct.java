/*
 * Plain mutable record for one product entry: identifiers, price and count, gift and
 * master-product markers, special-offer data, points-shop quantity and price, and an add-on
 * purchase id. Every method reads or writes exactly one field. Nothing here derives totals, checks
 * ranges or keeps fields consistent, so those rules live in the code that fills and reads these
 * objects. Unlike BusinessShop and Category, it does not implement Serializable.
 */
package com.ixdelin.mobile.module.common.models;

public class CachedProduct {
    /**
     * productId and objectId are two independent identifiers; setting one never updates the other.
     */
    private int productId;
    private String objectId;
    /**
     * price and activityPackagePrice are kept side by side. No method here chooses between them,
     * so callers decide which one applies to an item marked isMasterProduct.
     */
    private long price;
    private long activityPackagePrice;//活动主商品价格
    /**
     * The boolean fields isGift and isMasterProduct are exposed as isGift/setGift and
     * isMasterProduct/setMasterProduct, so bean-style tools see the properties gift and
     * masterProduct.
     */
    private boolean isGift;
    private boolean isMasterProduct;//是否为活动主商品
    private String freightId;
    /**
     * Stored without bounds: zero or negative counts are kept as given.
     */
    private int count;
    private String productIcon;
    private String title;
    private int specialOfferType;
    private String specialOfferId;
    private String attrText;
    private int conditionsAmount;//适用件数
    private String customAttrKey;//自定义属性key值
    /**
     * The points-shop amount and price stay set even when integralShopFlag is false; changing the
     * flag never clears them.
     */
    private int integralShopAmount;//可兑换积分商品数量
    private int integralShopPrice;//积分商品单价
    private boolean integralShopFlag;//积分商品标识
    /**
     * Stays 0 until setGiftId is called.
     */
    private int giftId;//加价购id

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

    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public void setIntegralShopPrice(int integralShopPrice) {
        this.integralShopPrice = integralShopPrice;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getActivityPackagePrice() {
        return activityPackagePrice;
    }

    public void setActivityPackagePrice(long activityPackagePrice) {
        this.activityPackagePrice = activityPackagePrice;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFreightId() {
        return freightId;
    }

    public void setFreightId(String freightId) {
        this.freightId = freightId;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setGift(boolean gift) {
        isGift = gift;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getAttrText() {
        return attrText;
    }

    public void setAttrText(String attrText) {
        this.attrText = attrText;
    }

    public int getConditionsAmount() {
        return conditionsAmount;
    }

    public void setConditionsAmount(int conditionsAmount) {
        this.conditionsAmount = conditionsAmount;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }
}
