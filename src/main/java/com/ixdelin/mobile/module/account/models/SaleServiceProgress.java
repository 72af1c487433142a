/*
 * Holds one after-sale record as get/set fields: the applicant, address, shipment and int-code
 * fields a request carries, plus record identity as a numeric id, bill number, parent bill number
 * and apply number, a result message, creation and update times, and the affected product as one
 * Item and a list of Items. Every one of its fields has both a getter and a setter, none of which
 * checks its input, and toString gives a one-line dump of most of them.
 */
package com.ixdelin.mobile.module.account.models;

import com.ixdelin.mobile.module.common.models.Item;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization succeeds only if the Item objects and the List implementations held here are
 * serializable at run time; null values in those fields pose no such requirement.
 */
public class SaleServiceProgress implements Serializable{

    private String parentBillNum;
    private String expressCompanyCode;
    private String expressNum;
    private int itemId;
    /**
     * items and productInfo hold Item objects; the getters return these references directly, so
     * changes made through them alter this record.
     */
    private List<Item> items;
    private String applyName;//申请人
    private String applyPhone;//申请人电话
    private List<String> applyPicture;//申请图片
    private int applyProgress;//申请进度
    private int applyProof;
    private String applyMessage;//售后结果信息详情
    private String billNum;//售后单号
    /**
     * Like updatedAt below, a long that stays 0 until set.
     */
    private long createdAt;//申请时间
    /**
     * applyNumber is a String separate from billNum and id, and toString prints all three.
     */
    private String applyNumber;
    private int id;//售后单id
    private int memberId;
    private int orderId;
    private int productId;
    /**
     * A single Item beside the items list; either can be null independently of the other.
     */
    private Item productInfo;
    private String receiverName;
    private String receiverStreet;
    private String receiverTel;
    private String receiverZoneCode;
    /**
     * refundType, serviceType, testReport and applyProof are int codes that read 0 when absent, so
     * 0 and missing look the same.
     */
    private int refundType;
    private String serviceDescribe;//售后描述
    private int serviceType;
    private int testReport;
    private long updatedAt;//更新时间

    public String getParentBillNum() {
        return parentBillNum;
    }

    public void setParentBillNum(String parentBillNum) {
        this.parentBillNum = parentBillNum;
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

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Stores the given list reference; null and an empty list are both kept as given.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyNumber() {
        return applyNumber;
    }

    public void setApplyNumber(String applyNumber) {
        this.applyNumber = applyNumber;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }

    /**
     * Returns the held list, not a copy.
     */
    public List<String> getApplyPicture() {
        return applyPicture;
    }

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

    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * No check ties createdAt to updatedAt; an update time earlier than the creation time is
     * stored unchanged.
     */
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

    public Item getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(Item productInfo) {
        this.productInfo = productInfo;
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

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Covers every field except parentBillNum, expressCompanyCode, expressNum, itemId and items;
     * productInfo appears through Item's own toString, and null strings print as null inside
     * quotes.
     */
    @Override
    public String toString() {
        return "SaleServiceProgress{" +
                "applyName='" + applyName + '\'' +
                ", applyNumber='" + applyNumber + '\'' +
                ", applyPhone='" + applyPhone + '\'' +
                ", applyPicture=" + applyPicture +
                ", applyProgress=" + applyProgress +
                ", applyProof=" + applyProof +
                ", applyMessage='" + applyMessage + '\'' +
                ", billNum='" + billNum + '\'' +
                ", createdAt=" + createdAt +
                ", id=" + id +
                ", memberId=" + memberId +
                ", orderId=" + orderId +
                ", productId=" + productId +
                ", productInfo=" + productInfo +
                ", receiverName='" + receiverName + '\'' +
                ", receiverStreet='" + receiverStreet + '\'' +
                ", receiverTel='" + receiverTel + '\'' +
                ", receiverZoneCode='" + receiverZoneCode + '\'' +
                ", refundType=" + refundType +
                ", serviceDescribe='" + serviceDescribe + '\'' +
                ", serviceType=" + serviceType +
                ", testReport=" + testReport +
                ", updatedAt=" + updatedAt +
                '}';
    }


}
