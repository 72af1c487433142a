/*
 * Carries one after-sale request as plain get/set fields: applicant contact data, picture strings,
 * order, item and product ids, a return address split into name, street, phone and zone code, a
 * shipment code and number, and several int codes. It implements Serializable, so an instance can
 * be written whole wherever Java serialization is used, and toString gives a one-line dump of most
 * fields.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the List held in applyPicture is itself a
 * serializable implementation; its String elements already are.
 */
public class SaleService implements Serializable{
    private String applyReason;
    /**
     * The shipment company code and number are kept as strings, so leading zeros in either
     * survive.
     */
    private String expressCompanyCode;
    private String expressNum;
    private String applyName;//申请人的姓名
    private String applyPhone;//申请人手机号
    /**
     * The list may hold any number of picture strings, including none, and stays null until set.
     */
    private List<String> applyPicture;//申请图片
    private int applyProgress;//申请进度
    /**
     * applyProof, refundType, serviceType and testReport are bare int codes; an unset one reads as
     * 0, so 0 cannot be told apart from a value never sent.
     */
    private int applyProof;
    private String billNum;//售后申请单号
    private int memberId;//会员id
    private int orderId;//订单id
    private int productId;
    private String receiverName;//收件人姓名
    private String receiverStreet;//收件人街道门牌
    private String receiverTel;//收件人电话
    private String receiverZoneCode;//收件人区域码
    private int refundType;
    private String serviceDescribe;//售后描述
    private int serviceType;
    private int testReport;
    private int productNum;//退货数量
    private int itemId;//订单子项id
    /**
     * mallId is the one id kept as a String; the other ids in this class are ints.
     */
    private String mallId;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this request.
     */
    public List<String> getApplyPicture() {
        return applyPicture;
    }

    /**
     * Stores the given reference as-is; null is accepted and toString then prints null.
     */
    public void setApplyPicture(List<String> applyPicture) {
        this.applyPicture = applyPicture;
    }

    public int getApplyProgress() {
        return applyProgress;
    }

    public void setApplyProgress(int applyProgress) {
        this.applyProgress = applyProgress;
    }

    public int getApplyProof() {
        return applyProof;
    }

    public void setApplyProof(int applyProof) {
        this.applyProof = applyProof;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverStreet() {
        return receiverStreet;
    }

    public void setReceiverStreet(String receiverStreet) {
        this.receiverStreet = receiverStreet;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public String getReceiverZoneCode() {
        return receiverZoneCode;
    }

    public void setReceiverZoneCode(String receiverZoneCode) {
        this.receiverZoneCode = receiverZoneCode;
    }

    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }

    public String getServiceDescribe() {
        return serviceDescribe;
    }

    public void setServiceDescribe(String serviceDescribe) {
        this.serviceDescribe = serviceDescribe;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getTestReport() {
        return testReport;
    }

    public void setTestReport(int testReport) {
        this.testReport = testReport;
    }

    public int getProductNum() {
        return productNum;
    }

    /**
     * No range check: zero or negative counts are stored unchanged.
     */
    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    /**
     * Lists every field except applyReason, expressCompanyCode and expressNum; mallId is printed
     * without the quotes the other strings get, and the picture list appears through the list's
     * own toString.
     */
    @Override
    public String toString() {
        return "SaleService{" +
                "applyName='" + applyName + '\'' +
                ", applyPhone='" + applyPhone + '\'' +
                ", applyPicture=" + applyPicture +
                ", applyProgress=" + applyProgress +
                ", applyProof=" + applyProof +
                ", billNum='" + billNum + '\'' +
                ", memberId=" + memberId +
                ", orderId=" + orderId +
                ", productId=" + productId +
                ", receiverName='" + receiverName + '\'' +
                ", receiverStreet='" + receiverStreet + '\'' +
                ", receiverTel='" + receiverTel + '\'' +
                ", receiverZoneCode='" + receiverZoneCode + '\'' +
                ", refundType=" + refundType +
                ", serviceDescribe='" + serviceDescribe + '\'' +
                ", serviceType=" + serviceType +
                ", testReport=" + testReport +
                ", productNum=" + productNum +
                ", itemId=" + itemId +
                ", mallId=" + mallId +
                '}';
    }
}
