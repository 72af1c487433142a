/*
 * Carries one merchant settle application as plain fields. Most fields have both a getter and a
 * setter so the settle form can fill them step by step, while examineState, marginPrice and
 * marginPriceStatus only have getters and are only read back, and smsCode only has a setter.
 * Categories and sell areas are held as lists of small id-and-name types, and pictures as lists of
 * strings.
 */
package com.ixdelin.mobile.module.account.models;

/**
 * A merchant's application to settle in the mall, as sent with the settle request and read back with its audit state (examineState) and deposit (marginPrice, in cents, and marginPriceStatus).
 */
public class MerchantSettled {

    private int id;
    /**
     * No setter; the audit state is only filled when the record is read back.
     */
    private int examineState;
    private String remarks;
    private String memberNickname;
    private String logo;
    private String shopName;
    private String sellScope;
    /**
     * The same objects the category picker returns, so each entry carries both a name and an
     * objectId.
     */
    private java.util.List<CategorySelectedEvent> mallCategories;
    private String shopDesc;
    /**
     * A plain string with both accessors; nothing here checks its format.
     */
    private String recommendCode;
    private String shopAddress;
    private String detailedAdress;
    private String operator;
    private String phoneNumber;
    /**
     * Write-only in this class: set before sending, never read back through a getter.
     */
    private String smsCode;
    /**
     * Longitude and latitude are stored as separate doubles; both stay 0 when never set.
     */
    private double longitude;
    private double latitude;
    /**
     * Uses the nested BusinessArea, which has no selected flag, so picked MerchantBusinessArea
     * entries are copied over by objectId and name.
     */
    private java.util.List<BusinessArea> sellArea;
    /**
     * Shop pictures as strings; like the other lists it stays null until its setter is called.
     */
    private java.util.List<String> shopPics;
    /**
     * A single string, unlike identityCard and additionalPics, which are lists.
     */
    private String businessLicense;
    private java.util.List<String> identityCard;
    private java.util.List<String> additionalPics;
    /**
     * A long, so cent amounts well beyond the int range fit.
     */
    private long marginPrice;
    /**
     * Read only alongside marginPrice; its codes are not interpreted anywhere in this class.
     */
    private int marginPriceStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExamineState() {
        return examineState;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSellScope() {
        return sellScope;
    }

    public void setSellScope(String sellScope) {
        this.sellScope = sellScope;
    }

    public java.util.List<CategorySelectedEvent> getMallCategories() {
        return mallCategories;
    }

    public void setMallCategories(java.util.List<CategorySelectedEvent> mallCategories) {
        this.mallCategories = mallCategories;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getDetailedAdress() {
        return detailedAdress;
    }

    public void setDetailedAdress(String detailedAdress) {
        this.detailedAdress = detailedAdress;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public java.util.List<BusinessArea> getSellArea() {
        return sellArea;
    }

    public void setSellArea(java.util.List<BusinessArea> sellArea) {
        this.sellArea = sellArea;
    }

    public java.util.List<String> getShopPics() {
        return shopPics;
    }

    public void setShopPics(java.util.List<String> shopPics) {
        this.shopPics = shopPics;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public java.util.List<String> getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(java.util.List<String> identityCard) {
        this.identityCard = identityCard;
    }

    public java.util.List<String> getAdditionalPics() {
        return additionalPics;
    }

    public void setAdditionalPics(java.util.List<String> additionalPics) {
        this.additionalPics = additionalPics;
    }

    public long getMarginPrice() {
        return marginPrice;
    }

    public int getMarginPriceStatus() {
        return marginPriceStatus;
    }

    /**
     * An area the merchant sells in, copied from the picked MerchantBusinessArea.
     */
    public static class BusinessArea {
        /**
         * Only the id and the name are kept; selection state lives on MerchantBusinessArea, not
         * here.
         */
        private String objectId;
        private String name;

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
