/*
 * Holds one shop as a mutable bean: address and coordinates, delivery settings, payment and
 * channel lists, vouchers, promotion entities and opening periods. Nearly every method reads or
 * replaces a single field. getAddress differs: it returns a cached AddressFormatter.format result
 * over the raw address, and setAddress clears that cache. The static nested Coordinates carries a
 * typed latitude and longitude pair. The inner OpenCloseTime turns "HH:mm" strings into integers
 * so opening periods can be ordered by start. Coordinates also implements Serializable, which Java
 * serialization needs for a non-null object field of a serialized shop.
 */
package com.ixdelin.mobile.module.common.models;

import com.ixdelin.mobile.module.common.utils.AddressFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class structure.
 * Adding, removing or retyping fields changes it, and shops serialized before the change then fail
 * to deserialize with an InvalidClassException.
 */
public class BusinessShop implements Serializable{
    /**
     * Each element orders itself by parsed start time through OpenCloseTime.compareTo. The getter
     * returns and the setter stores this list by reference, so a caller that sorts the returned
     * list reorders the shop's own list.
     */
    private ArrayList<OpenCloseTime> openCloseTimeConfigs;
    private String address;
    /**
     * setExpectedDeliveryTime leaves this field untouched, so through the shown methods it keeps
     * Java's default of 0 unless something writes the field directly; toString still prints it.
     */
    private long expectedDeliveryTime;
    /**
     * Read-only through this class: a getter exposes it but no method assigns it, so its value can
     * come only from direct field writes. The same holds for customUiUrl, memberLevelIds and
     * specialOfferEntities.
     */
    private String backgroundRedirectUrl;
    private String background;
    private int beginMoney;
    private long beginTime;
    private ArrayList<String> tags;
    private ArrayList<String> payTypes;
    private ArrayList<String> channelTypes;
    private String businessScope;
    private int commentUserNumber;
    /**
     * This object and the separate latitude and longitude fields below are independent.
     * setCoordinates does not update those fields, and setLatitude or setLongitude does not touch
     * the Coordinates object, so the two views can disagree when only one is set.
     */
    private Coordinates coordinates;
    private String createdAt;
    private boolean deleted;
    private String desc;
    private int distMoney;
    private List<DistScope> distScope;
    private int distScopeType;
    private int distType;
    private float distance;
    private boolean enable;
    private boolean enableDist;
    private long endTime;
    private double latitude;
    private int layoutType;
    private String logo;
    private double longitude;
    private String name;
    private String objectId;
    private List<String> operatorMaterial;
    private int operatorMaterialType;
    private String operatorName;
    private String operatorPhone;
    private float score;
    private int sysUserId;
    private int type;
    private String updatedAt;
    private String detail;
    private String discounts;
    private String customUiUrl;
    private List<Voucher> jianVoucher;
    private List<Voucher> voucher;
    private boolean directPayments;
    private String buyOrderButtonAlias;

    private int openUp;
    private long monthSalesVolume;
    private String mallAdsIcon;
    private List<Integer> memberLevelIds;
    private boolean showProduct;
    private boolean showReserve;
    private int showUiType;
    private ArrayList<SpecialOfferEntity> specialOfferEntities;//促销活动列表

    public ArrayList<OpenCloseTime> getOpenCloseTimeConfigs() {
        return openCloseTimeConfigs;
    }

    public void setOpenCloseTimeConfigs(ArrayList<OpenCloseTime> openCloseTimeConfigs) {
        this.openCloseTimeConfigs = openCloseTimeConfigs;
    }

    public String getMallAdsIcon() {
        return mallAdsIcon;
    }

    public void setMallAdsIcon(String mallAdsIcon) {
        this.mallAdsIcon = mallAdsIcon;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(ArrayList<String> payTypes) {
        this.payTypes = payTypes;
    }

    public ArrayList<String> getChannelTypes() {
        return channelTypes;
    }

    public void setChannelTypes(ArrayList<String> channelTypes) {
        this.channelTypes = channelTypes;
    }

    public int getOpenUp() {
        return openUp;
    }

    public void setOpenUp(int openUp) {
        this.openUp = openUp;
    }

    public long getMonthSalesVolume() {
        return monthSalesVolume;
    }

    public void setMonthSalesVolume(long monthSalesVolume) {
        this.monthSalesVolume = monthSalesVolume;
    }

    public String getDiscounts() {
        return discounts;
    }

    public void setDiscounts(String discounts) {
        this.discounts = discounts;
    }

    public String getBuyOrderButtonAlias() {
        return buyOrderButtonAlias;
    }

    public void setBuyOrderButtonAlias(String buyOrderButtonAlias) {
        this.buyOrderButtonAlias = buyOrderButtonAlias;
    }

    public List<Voucher> getJianVoucher() {
        return jianVoucher;
    }

    public void setJianVoucher(List<Voucher> jianVoucher) {
        this.jianVoucher = jianVoucher;
    }

    public List<Voucher> getVoucher() {
        return voucher;
    }

    public void setVoucher(List<Voucher> voucher) {
        this.voucher = voucher;
    }

    public boolean isDirectPayments() {
        return directPayments;
    }

    public void setDirectPayments(boolean directPayments) {
        this.directPayments = directPayments;
    }

    /**
     * Cache for getAddress; null means "not yet formatted", which is the state after construction
     * and after every setAddress. toString prints the raw address field, not this value.
     */
    private String formattedAddress;//经过修正的address

    /**
     * The formatted value is computed from address on the first call and then kept. setAddress
     * clears formattedAddress, so the next call formats the new address. While
     * AddressFormatter.format returns null, every call runs it again.
     */
    public String getAddress() {
        if (formattedAddress == null) {
            formattedAddress = AddressFormatter.format(address);
        }
        return formattedAddress;
    }

    public void setAddress(String address) {
        this.address = address;
        this.formattedAddress = null;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
    public String getBackgroundRedirectUrl() {
        return backgroundRedirectUrl;
    }
    public int getBeginMoney() {
        return beginMoney;
    }

    public void setBeginMoney(int beginMoney) {
        this.beginMoney = beginMoney;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public int getCommentUserNumber() {
        return commentUserNumber;
    }

    public void setCommentUserNumber(int commentUserNumber) {
        this.commentUserNumber = commentUserNumber;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getDistMoney() {
        return distMoney;
    }

    public void setDistMoney(int distMoney) {
        this.distMoney = distMoney;
    }

    public List<DistScope> getDistScope() {
        return distScope;
    }

    public void setDistScope(List<DistScope> distScope) {
        this.distScope = distScope;
    }

    public int getDistScopeType() {
        return distScopeType;
    }

    public void setDistScopeType(int distScopeType) {
        this.distScopeType = distScopeType;
    }

    public int getDistType() {
        return distType;
    }

    public void setDistType(int distType) {
        this.distType = distType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnableDist() {
        return enableDist;
    }

    public void setEnableDist(boolean enableDist) {
        this.enableDist = enableDist;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    // Does not store the value.
    public void setExpectedDeliveryTime(long expectedDeliveryTime) {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public List<String> getOperatorMaterial() {
        return operatorMaterial;
    }

    public void setOperatorMaterial(List<String> operatorMaterial) {
        this.operatorMaterial = operatorMaterial;
    }

    public int getOperatorMaterialType() {
        return operatorMaterialType;
    }

    public void setOperatorMaterialType(int operatorMaterialType) {
        this.operatorMaterialType = operatorMaterialType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorPhone() {
        return operatorPhone;
    }

    public void setOperatorPhone(String operatorPhone) {
        this.operatorPhone = operatorPhone;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getSysUserId() {
        return sysUserId;
    }

    public void setSysUserId(int sysUserId) {
        this.sysUserId = sysUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isShowProduct() {
        return showProduct;
    }

    public void setShowProduct(boolean showProduct) {
        this.showProduct = showProduct;
    }

    public boolean isShowReserve() {
        return showReserve;
    }

    public void setShowReserve(boolean showReserve) {
        this.showReserve = showReserve;
    }


    public int getShowUiType() {
        return showUiType;
    }

    public void setShowUiType(int showUiType) {
        this.showUiType = showUiType;
    }

    @Override
    public String toString() {
        // Prints the raw address rather than the formatted one. It leaves out tags, pay and
        // channel types, vouchers, opening periods, promotion entities and several other fields.
        // showProduct and showReserve are wrapped in quotes as if they were strings, giving for
        // example showProduct='true'.
        return "BusinessShop{" +
                "address='" + address + '\'' +
                ", expectedDeliveryTime=" + expectedDeliveryTime +
                ", background='" + background + '\'' +
                ", beginMoney=" + beginMoney +
                ", beginTime=" + beginTime +
                ", businessScope='" + businessScope + '\'' +
                ", commentUserNumber=" + commentUserNumber +
                ", coordinates=" + coordinates +
                ", createdAt='" + createdAt + '\'' +
                ", deleted=" + deleted +
                ", desc='" + desc + '\'' +
                ", distMoney=" + distMoney +
                ", distScope=" + distScope +
                ", distScopeType=" + distScopeType +
                ", distType=" + distType +
                ", distance=" + distance +
                ", enable=" + enable +
                ", enableDist=" + enableDist +
                ", endTime=" + endTime +
                ", latitude=" + latitude +
                ", layoutType=" + layoutType +
                ", logo='" + logo + '\'' +
                ", longitude=" + longitude +
                ", name='" + name + '\'' +
                ", objectId='" + objectId + '\'' +
                ", operatorMaterial=" + operatorMaterial +
                ", operatorMaterialType=" + operatorMaterialType +
                ", operatorName='" + operatorName + '\'' +
                ", operatorPhone='" + operatorPhone + '\'' +
                ", score=" + score +
                ", sysUserId=" + sysUserId +
                ", type=" + type +
                ", updatedAt='" + updatedAt + '\'' +
                ", showProduct='" + showProduct + '\'' +
                ", showReserve='" + showReserve + '\'' +
                '}';
    }

    public String getCustomUiUrl() {
        return customUiUrl;
    }

    public List<Integer> getMemberLevelIds() {
        return memberLevelIds;
    }

    public ArrayList<SpecialOfferEntity> getSpecialOfferEntities() {
        return specialOfferEntities;
    }

    /**
     * Static nested, so it can be created without a BusinessShop instance. __type is kept as plain
     * text and only passed through its accessors.
     */
    public static class Coordinates implements Serializable{
        private String __type;
        private double latitude;
        private double longitude;

        public String get__type() {
            return __type;
        }

        public void set__type(String type) {
            this.__type = type;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return "Coordinates{" +
                    "__type='" + __type + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    '}';
        }
    }

    /**
     * Non-static inner class, so every instance holds a reference to an enclosing BusinessShop,
     * and code outside the class must create one as shop.new OpenCloseTime(). Times are stored as
     * text, and only the getters parse them.
     */
    public class OpenCloseTime implements Serializable,Comparable<OpenCloseTime>{
        private String startTime;
        private String endTime;

        public int getStartTime() {
            // Removes every colon and parses the rest as a decimal integer: "09:30" becomes "0930"
            // and then 930, "23:59" becomes 2359, and "00:00" becomes 0. A null startTime throws
            // NullPointerException, and other non-digit text throws NumberFormatException. The
            // string is parsed again on every call.
            return Integer.valueOf(startTime.replace(":",""));
        }

        public int getEndTime() {
            // Parsed the same way as getStartTime. A period written from "22:00" to "02:00" yields
            // an end of 200, below its start of 2200, and the values are returned exactly as
            // parsed.
            return Integer.valueOf(endTime.replace(":",""));
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        @Override
        public int compareTo(OpenCloseTime openCloseTime) {
            // Orders by start time only: "08:00" sorts before "12:00" because 800 < 1200. Two
            // periods with the same start compare as 0 whatever their ends, so a stable sort such
            // as Collections.sort keeps their list order. Both strings are parsed on each
            // comparison, so a malformed time surfaces as an exception thrown from the sort.
            return Integer.compare(this.getStartTime(), openCloseTime.getStartTime());
        }
    }
}
