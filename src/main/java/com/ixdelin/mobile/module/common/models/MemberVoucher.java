/*
 * A data holder for one member's voucher record. It is made of private fields with plain getters
 * and setters and has no logic beyond storing values. Numeric fields read as 0 and booleans as
 * false until a setter or a deserializer fills them. List and array fields keep the exact
 * reference the setter was given, with no copy. toString prints only part of the state. The nested
 * VoucherUsingScope class describes each entry of the usage-scope list.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so Java serialization writes every field. A field holding a non-null
 * value of a non-serializable type would make that write fail.
 */
public class MemberVoucher implements Serializable{

    /**
     * Both timestamps are plain longs. Nothing here checks their unit or their order, so updatedAt
     * can be set earlier than createdAt.
     */
    private long createdAt;
    /**
     * This is the integer record id, kept apart from the String voucherId. Nothing here links the
     * two or derives one from the other.
     */
    private int id;
    private int memberId;
    private int productId;
    /**
     * The class defines no constants or checks for status, so any int is stored exactly as given.
     */
    private int status;
    private long updatedAt;
    private String voucherDescribe;
    /**
     * Null until set, and it may be empty. The getter hands back this same list, so a caller that
     * adds or removes entries changes this voucher.
     */
    private List<VoucherEffectiveTime> voucherEffectiveTimes;
    /**
     * Stored as a long, while payPrice and productOriginalPrice are ints. Arithmetic that mixes
     * them widens to long.
     */
    private long voucherFaceValue;
    private int voucherGetType;
    private String voucherGiveScope;
    private int voucherGiveType;
    private String voucherId;
    private String voucherName;
    private String voucherRemark;
    private int voucherSort;
    private int voucherUseType;
    /**
     * Defaults to false, and toString leaves it out.
     */
    private boolean checked;//优惠券是否选中
    private long usingTime;//优惠券最新使用时间
    private int giveItemType;//优惠券将要赠送的产品类型
    private String discountStr;
    private int payPrice;//商品支付价格
    private int productOriginalPrice;//商品原价
    private String rescindRemark;
    /**
     * Defaults to false, so a voucher reads as not shareable until this is set.
     */
    private boolean shareType;//优惠券是否允许分享给别人 true/false
    private long maxEndTime;//结束时间最大值
    /**
     * Each entry is an instance of the inner VoucherUsingScope class declared at the end of this
     * file.
     */
    private List<VoucherUsingScope> voucherUsingScope;//优惠券使用范围
    /**
     * Defaults to 0, which per the note means the full-reduction kind until set otherwise.
     */
    private int voucherType;//优惠券类型 0 满减类型  1 免邮类型
    private boolean manJian;//是否开启满减
    /**
     * Kept whatever manJian holds. Nothing here clears it when manJian is false.
     */
    private long manJianMoney;//满减金额
    private int effectiveDays; //天数
    /**
     * The note names only 1 and 2. The setter accepts any int, and an unset voucher reads 0, which
     * is neither.
     */
    private int voucherEffectiveDateType; //类型（1：领取后，2：固定期限，）
    private String givingCode; //赠送的群组或者是个人id
    private String givingMemberId; //赠送的群组或者是个人id
    /**
     * Defaults to 0, so an unset voucher is not the -1 payment-amount kind.
     */
    private int mallType;//-1表示对支付金额优惠，其他都是积分专辑优惠券
    /**
     * The array is stored by reference. getMallIds returns that same array, so writing into it
     * changes this voucher.
     */
    private int[] mallIds;//商城列表
    private int giveSource;//1.表示分销赠送优惠券
    /**
     * A String mall id, separate from the int entries of mallIds. Neither is derived from the
     * other.
     */
    private String mallId;
    private String mallName;
    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public String getRescindRemark() {
        return rescindRemark;
    }

    public void setRescindRemark(String rescindRemark) {
        this.rescindRemark = rescindRemark;
    }

    public int getEffectiveDays() {
        return effectiveDays;
    }

    public void setEffectiveDays(int effectiveDays) {
        this.effectiveDays = effectiveDays;
    }

    public int getVoucherEffectiveDateType() {
        return voucherEffectiveDateType;
    }

    public void setVoucherEffectiveDateType(int voucherEffectiveDateType) {
        this.voucherEffectiveDateType = voucherEffectiveDateType;
    }

    public String getGivingCode() {
        return givingCode;
    }

    public void setGivingCode(String givingCode) {
        this.givingCode = givingCode;
    }

    public String getGivingMemberId() {
        return givingMemberId;
    }

    public void setGivingMemberId(String givingMemberId) {
        this.givingMemberId = givingMemberId;
    }

    public String getDiscountStr() {
        return discountStr;
    }

    public void setDiscountStr(String discountStr) {
        this.discountStr = discountStr;
    }
    /**
     * The boolean getter uses the is- prefix, so JavaBeans tools map it to the property shareType.
     */
    public boolean isShareType() {
        return shareType;
    }

    public void setShareType(boolean shareType) {
        this.shareType = shareType;
    }

    public int getVoucherType() {
        return voucherType;
    }


    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
    }

    /**
     * Returns the stored list itself, not a copy, and is null until setVoucherUsingScope is
     * called.
     */
    public List<VoucherUsingScope> getVoucherUsingScope() {
        return voucherUsingScope;
    }

    public void setVoucherUsingScope(List<VoucherUsingScope> voucherUsingScope) {
        this.voucherUsingScope = voucherUsingScope;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public long getMaxEndTime() {
        return maxEndTime;
    }

    public void setMaxEndTime(long maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public int getGiveSource() {
        return giveSource;
    }

    public void setGiveSource(int giveSource) {
        this.giveSource = giveSource;
    }

    public int getMallType() {
        return mallType;
    }

    public void setMallType(int mallType) {
        this.mallType = mallType;
    }

    public int[] getMallIds() {
        return mallIds;
    }

    public void setMallIds(int[] mallIds) {
        this.mallIds = mallIds;
    }

    public int getGiveItemType() {
        return giveItemType;
    }

    public void setGiveItemType(int giveItemType) {
        this.giveItemType = giveItemType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUsingTime() {
        return usingTime;
    }

    public void setUsingTime(long usingTime) {
        this.usingTime = usingTime;
    }
    public String getVoucherDescribe() {
        return voucherDescribe;
    }

    public void setVoucherDescribe(String voucherDescribe) {
        this.voucherDescribe = voucherDescribe;
    }

    public List<VoucherEffectiveTime> getVoucherEffectiveTimes() {
        return voucherEffectiveTimes;
    }

    public void setVoucherEffectiveTimes(List<VoucherEffectiveTime> voucherEffectiveTimes) {
        this.voucherEffectiveTimes = voucherEffectiveTimes;
    }

    public long getVoucherFaceValue() {
        return voucherFaceValue;
    }

    public void setVoucherFaceValue(long voucherFaceValue) {
        this.voucherFaceValue = voucherFaceValue;
    }

    public int getVoucherGetType() {
        return voucherGetType;
    }

    public void setVoucherGetType(int voucherGetType) {
        this.voucherGetType = voucherGetType;
    }

    public String getVoucherGiveScope() {
        return voucherGiveScope;
    }

    public void setVoucherGiveScope(String voucherGiveScope) {
        this.voucherGiveScope = voucherGiveScope;
    }

    public int getVoucherGiveType() {
        return voucherGiveType;
    }

    public void setVoucherGiveType(int voucherGiveType) {
        this.voucherGiveType = voucherGiveType;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getVoucherRemark() {
        return voucherRemark;
    }

    public void setVoucherRemark(String voucherRemark) {
        this.voucherRemark = voucherRemark;
    }

    public int getVoucherSort() {
        return voucherSort;
    }

    public void setVoucherSort(int voucherSort) {
        this.voucherSort = voucherSort;
    }

    public int getVoucherUseType() {
        return voucherUseType;
    }

    public void setVoucherUseType(int voucherUseType) {
        this.voucherUseType = voucherUseType;
    }

    public int getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public int getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public void setProductOriginalPrice(int productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isManJian() {
        return manJian;
    }

    public void setManJian(boolean manJian) {
        this.manJian = manJian;
    }

    public long getManJianMoney() {
        return manJianMoney;
    }

    public void setManJianMoney(long manJianMoney) {
        this.manJianMoney = manJianMoney;
    }

    /**
     * Prints 22 of the 39 fields. Fields such as checked, shareType, voucherType,
     * voucherUsingScope, the mall fields and the giving fields are omitted, so log output will not
     * show them. voucherEffectiveTimes is printed through each element's own toString.
     */
    @Override
    public String toString() {
        return "MemberVoucher{" +
                "createdAt=" + createdAt +
                ", id=" + id +
                ", memberId=" + memberId +
                ", payPrice=" + payPrice +
                ", productId=" + productId +
                ", productOriginalPrice=" + productOriginalPrice +
                ", status=" + status +
                ", updatedAt=" + updatedAt +
                ", usingTime=" + usingTime +
                ", voucherDescribe='" + voucherDescribe + '\'' +
                ", voucherEffectiveTimes=" + voucherEffectiveTimes +
                ", voucherFaceValue=" + voucherFaceValue +
                ", voucherGetType=" + voucherGetType +
                ", voucherGiveScope='" + voucherGiveScope + '\'' +
                ", voucherGiveType=" + voucherGiveType +
                ", voucherId='" + voucherId + '\'' +
                ", voucherName='" + voucherName + '\'' +
                ", voucherRemark='" + voucherRemark + '\'' +
                ", voucherSort=" + voucherSort +
                ", voucherUseType=" + voucherUseType +
                ", manJian=" + manJian +
                ", manJianMoney=" + manJianMoney +
                '}';
    }
    /**
     * A non-static inner class, so each instance holds a hidden reference to an enclosing
     * MemberVoucher and must be created through one. Serializing an instance also writes that
     * outer voucher.
     */
    public class VoucherUsingScope implements Serializable {
        private int id;
        /**
         * A long, like the outer voucherFaceValue. No unit is stated or checked here.
         */
        private long price;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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
    }
}
