/*
 * Models one reservable service item: its stores, member-level restrictions, payment and deposit
 * options, time windows and display fields. Gson SerializedName annotations map three JSON keys
 * onto fields with different names. Most members are direct field accessors, and a few derive
 * values. contain, hasLevels and getLevelsText work over the levels list. setValidDate rewrites
 * weekday words to digits as it stores them. getValidTime adds a next-day label to hours that
 * cross midnight, reading that label through CommonApplication.getInstance().
 */
package com.ixdelin.mobile.module.reverse.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.reverse.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReserveItem implements Serializable {
    private String id;
    private String name;
    private String subTitle;
    private String range;
    private int type;
    /**
     * Deposit amount held as an int, whereas the returnable deposit in depositWillReturn and
     * distributionBenefits are longs.
     */
    private int deposit;
    private String detail;
    private String notice;
    private int status;
    private String userName;
    private String phone;
    private String pic;
    private int stockControl;
    private String remark;
    private int payType;
    private long createdAt;
    private long updatedAt;
    /**
     * Shared by getAmaStores and setAmaStores and by the alias pair getAmaStore and setAmaStore,
     * which read and write this same list.
     */
    private ArrayList<ReserveStore> amaStores;
    private String validDate;
    /**
     * Kept as Gson's untyped LinkedTreeMap, so nested JSON objects stay maps and callers must cast
     * each value themselves.
     */
    private LinkedTreeMap<String, Object> reserveDuration;
    private int totalReserveNum;
    private boolean visualizeServer;//是否是可视化编辑
    private String serverAlias;
    private String serverIds;
    private long distributionBenefits;//分销收益
    private List<ReserveCustomAttr> customAttr;
    private int reserveNum;//预定次数
    private String rectanglePic;//长方形图片
    private boolean supportIntegralPay;//是否可用积分抵扣现金
    private double proportionPaidByIntegral;//积分可抵扣的比例
    private boolean supportAllStore;//是否在所有店铺上可用
    private String aliasForDeposit;//定金别名
    private boolean supportBalancePay;//是否支持余额支付
    private boolean supportPrecardPay;//是否支持预付卡支付
    private float score;//评分
    private String mallId;
    private String quantityUnit;
    /**
     * Each entry is a string-to-string map; this class enforces no other structure on it.
     */
    private List<Map<String,String>> selfDefinedInfo;//自定义预约信息
    private ArrayList<String> tags;


    private boolean supportContend;
    private int subType;//子类型
    private boolean existsUsableVoucher;//是否存在可用的优惠券

    /**
     * Gson fills this from the JSON key blackMemberLevelSwitch. The mapping follows the
     * annotation, not the field name, and the same holds for levels and blackMemberLevelType
     * below.
     */
    @SerializedName("blackMemberLevelSwitch")
    private boolean levelSwitch;
    /**
     * 会员标签ID列表
     */
    @SerializedName("whiteMemberLevels")
    private List<Level> levels;

    /**
     * 是否是黑名单,0,黑名单 1，白名单
     */
    @SerializedName("blackMemberLevelType")
    private int blackMemberLevelType;

    private double longitude; // 地址坐标, 经度
    private double latitude; // 地址坐标, 纬度

    private long depositWillReturn;
    private String address;
    //不可变时间间隔段类型
    private int immutableTimeType;
    //不可变时间长度
    private long immutableTimeDuration;
    //不可变支付时间类型
    private int immutablePayType;
    //不可变支付时间限制
    private long immutablePayDuration;
    //最小预约人数
    private int baseReserveNum;
    //营销类型
    private int promotionType;
    //营销特惠ID
    private String specialOfferId;
    //营销特惠类型
    private String specialOfferType;

    private int addressType;
    private int zoneCode;

    //营业时间
    private String validTime;

    /**
     * Exposed through a getter only; no method in this class sets it.
     */
    private ReserveDurationDay reserveDurationDay;

    //时间区间
    private ReserveDurationDayTime reserveDurationDayTime;

    private int reserveTimeType;

    /**
     * Only stored and returned here; nothing in this class computes it from longitude and
     * latitude.
     */
    private double distance; // 用户与店铺的距离

    private int openUp;

    public List<ReserveCustomAttr> getCustomAttr() {
        return customAttr;
    }

    public int getBlackMemberLevelType() {
        return blackMemberLevelType;
    }

    public void setBlackMemberLevelType(int type) {
        blackMemberLevelType = type;
    }

    public boolean isLevelSwitch() {
        return levelSwitch;
    }

    public void setLevelSwitch(boolean levelSwitch) {
        this.levelSwitch = levelSwitch;
    }

    /**
     * Returns the live list, so changes made by a caller affect contain, hasLevels and
     * getLevelsText.
     */
    public List<Level> getLevels() {
        return levels;
    }

    public void setLevels(List<Level> levels) {
        this.levels = levels;
    }

    /**
     * Returns false at once when levels is null or empty. Otherwise it scans for the first entry
     * whose getId() equals level.getId() by == and stops at that match. A null argument throws
     * NullPointerException once the list has any items.
     */
    public boolean contain(Level level) {
        if (!hasLevels()) return false;

        boolean isFind = false;
        for (Level item : levels) {
            if (item.getId() == level.getId()) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    /**
     * The guard contain relies on: true only for a non-null, non-empty list.
     */
    public boolean hasLevels() {
        return levels != null && levels.size() > 0;
    }

    /**
     * Joins the level names with the ideographic comma: levels named A, B and C give "A、B、C", and
     * a null or empty list gives an empty string.
     */
    public String getLevelsText() {
        String title = "";
        if (null != levels && levels.size() > 0) {
            for (int i = 0; i < levels.size(); i++) {
                // Adds the separator before every name except the first, so the result has no
                // leading or trailing separator.
                if (i != 0) {
                    title = title.concat("、");
                }
                // String.concat throws NullPointerException if a level's name is null.
                title = title.concat(levels.get(i).getName());
            }
        }

        return title;
    }

    public long getDistributionBenefits() {
        return distributionBenefits;
    }

    public void setDistributionBenefits(long distributionBenefits) {
        this.distributionBenefits = distributionBenefits;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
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

    public ReserveDurationDayTime getReserveDurationDayTime() {
        return reserveDurationDayTime;
    }

    public void setReserveDurationDayTime(ReserveDurationDayTime reserveDurationDayTime) {
        this.reserveDurationDayTime = reserveDurationDayTime;
    }

    public int getReserveTimeType() {
        return reserveTimeType;
    }

    public void setReserveTimeType(int reserveTimeType) {
        this.reserveTimeType = reserveTimeType;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isSupportContend() {
        return supportContend;
    }

    public void setSupportContend(boolean supportContend) {
        this.supportContend = supportContend;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public long getDepositWillReturn() {
        return depositWillReturn;
    }

    public void setDepositWillReturn(long depositWillReturn) {
        this.depositWillReturn = depositWillReturn;
    }

    public List<Map<String,String>> getSelfDefinedInfo() {
        return selfDefinedInfo;
    }

    public void setSelfDefinedInfo(List<Map<String,String>> selfDefinedInfo) {
        this.selfDefinedInfo = selfDefinedInfo;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Declared among the methods rather than with the other fields; where a field is declared in
     * the class does not change its behaviour.
     */
    private String street;
    public List<String> getDetailPics() {
        return detailPics;
    }

    public void setDetailPics(List<String> detailPics) {
        this.detailPics = detailPics;
    }

    private List<String> detailPics;

    public void setCustomAttr(List<ReserveCustomAttr> customAttr) {
        this.customAttr = customAttr;
    }

    public boolean isVisualizeServer() {
        return visualizeServer;
    }

    public void setVisualizeServer(boolean visualizeServer) {
        this.visualizeServer = visualizeServer;
    }


    public String getServerAlias() {
        return serverAlias;
    }

    public void setServerAlias(String serverAlias) {
        this.serverAlias = serverAlias;
    }

    public String getServerIds() {
        return serverIds;
    }

    public void setServerIds(String serverIds) {
        this.serverIds = serverIds;
    }

    public boolean isSupportIntegralPay() {
        return supportIntegralPay;
    }

    public void setSupportIntegralPay(boolean supportIntegralPay) {
        this.supportIntegralPay = supportIntegralPay;
    }

    public double getProportionPaidByIntegral() {
        return proportionPaidByIntegral;
    }

    public void setProportionPaidByIntegral(double proportionPaidByIntegral) {
        this.proportionPaidByIntegral = proportionPaidByIntegral;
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

    public boolean isExistsUsableVoucher() {
        return existsUsableVoucher;
    }

    public void setExistsUsableVoucher(boolean existsUsableVoucher) {
        this.existsUsableVoucher = existsUsableVoucher;
    }

    public boolean isSupportBalancePay() {
        return supportBalancePay;
    }

    public void setSupportBalancePay(boolean supportBalancePay) {
        this.supportBalancePay = supportBalancePay;
    }

    public boolean isSupportPrecardPay() {
        return supportPrecardPay;
    }

    public void setSupportPrecardPay(boolean supportPrecardPay) {
        this.supportPrecardPay = supportPrecardPay;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ArrayList<ReserveStore> getAmaStores() {
        return amaStores;
    }

    public void setAmaStores(ArrayList<ReserveStore> amaStores) {
        this.amaStores = amaStores;
    }

    public int getBaseReserveNum() {
        return baseReserveNum;
    }

    public void setBaseReserveNum(int baseReserveNum) {
        this.baseReserveNum = baseReserveNum;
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

    public int getReserveNum() {
        return reserveNum;
    }

    public void setReserveNum(int reserveNum) {
        this.reserveNum = reserveNum;
    }


    public boolean isSupportAllStore() {
        return supportAllStore;
    }

    public void setSupportAllStore(boolean supportAllStore) {
        this.supportAllStore = supportAllStore;
    }


    /**
     * Uses the raw LinkedTreeMap type, so the String-to-Object generics are lost on the way out,
     * and the setter below accepts any LinkedTreeMap.
     */
    public LinkedTreeMap getReserveDuration() {
        return reserveDuration;
    }

    public void setReserveDuration(LinkedTreeMap reserveDuration) {
        this.reserveDuration = reserveDuration;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getTotalReserveNum() {
        return totalReserveNum;
    }

    public void setTotalReserveNum(int totalReserveNum) {
        this.totalReserveNum = totalReserveNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    /**
     * An alias for detail: reading or writing desc reads or writes the same field, which is why
     * toString labels detail as desc.
     */
    public String getDesc() {
        return detail;
    }

    public void setDesc(String desc) {
        this.detail = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * rectanglePic has only this getter; no setter exists in the class.
     */
    public String getRectanglePic() {
        return rectanglePic;
    }

    public int getStockControl() {
        return stockControl;
    }

    public void setStockControl(int stockControl) {
        this.stockControl = stockControl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Writes the same field as setAmaStores, so either name replaces the whole list reference.
     */
    public void setAmaStore(ArrayList<ReserveStore> amaStores) {
        this.amaStores = amaStores;
    }

    /**
     * Returns the same list as getAmaStores.
     */
    public ArrayList<ReserveStore> getAmaStore() {
        return amaStores;
    }

    public String getValidDate() {
        return validDate;
    }

    /**
     * Rewrites each listed lowercase word to its digit before storing, so "mon,wed,sat" becomes
     * "1,3,6". The words contain no regex special characters and are matched case-sensitively
     * anywhere in the text; any other text is kept, and null is stored as null.
     */
    public void setValidDate(String validDate) {
        if (validDate != null) {
            validDate = validDate.replaceAll("mon", "1");
            validDate = validDate.replaceAll("tues", "2");
            validDate = validDate.replaceAll("wed", "3");
            validDate = validDate.replaceAll("thurs", "4");
            validDate = validDate.replaceAll("fir", "5");
            validDate = validDate.replaceAll("sat", "6");
            validDate = validDate.replaceAll("sun", "7");
        }
        // The converted string is what getValidDate later returns; the original words are not kept
        // anywhere.
        this.validDate = validDate;
    }


    //获取原始的时间
    public String getOriginValidTime() {
        // Returns the stored text unchanged, without the next-day label that getValidTime may add.
        return this.validTime;
    }

    /**
     * Splits the text on "-" and, when there are at least two parts, strips the colons and
     * compares the first two parts as ints. "22:00-02:00" gives 2200 and 200, so it returns
     * "22:00-", then the next-day label, then "02:00". "09:00-18:00" gives 900 and 1800 and is
     * returned unchanged.
     */
    public String getValidTime() {
        // TextUtils.isEmpty is true for both null and "", so both are returned as they are before
        // the split, which would throw on null.
        if (TextUtils.isEmpty(validTime)) return validTime;
        String[] array = validTime.split("-");
        //跨天处理
        if (array.length > 1) {
            // Integer.valueOf throws NumberFormatException if a part holds anything besides digits
            // after the colons are removed, such as spaces around the dash, as in "08:00 - 18:00".
            int startTime = Integer.valueOf(array[0].replace(":", ""));
            int endTime = Integer.valueOf(array[1].replace(":", ""));
            // Equal times also count as crossing midnight, so "08:00-08:00" gets the next-day
            // label.
            if (startTime >= endTime) {
                // The label is looked up from the application's string resources on every call,
                // not cached.
                return array[0].concat("-").concat(CommonApplication.getInstance().getString(R.string.activity_reserve_next_day)).concat(array[1]);
            }
        }
        return validTime;
    }

    /**
     * Stores the raw text; the cross-day label is added only when the value is read through
     * getValidTime.
     */
    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public ReserveDurationDay getReserveDurationDay() {
        return reserveDurationDay;
    }

    public int getOpenUp() {
        return openUp;
    }

    public void setOpenUp(int openUp) {
        this.openUp = openUp;
    }

    @Override
    public String toString() {
        // Lists only the identity, display, contact, payment and timestamp fields, labels detail
        // as desc, and prints id without quotes.
        return "ReserveItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", range='" + range + '\'' +
                ", deposit=" + deposit +
                ", desc='" + detail + '\'' +
                ", status=" + status +
                ", userName='" + userName + '\'' +
                ", phone='" + phone + '\'' +
                ", pic='" + pic + '\'' +
                ", stockControl=" + stockControl +
                ", remark='" + remark + '\'' +
                ", payType=" + payType +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
