/*
 * Describes one user comment on an order item, mapped to JSON through Gson's @SerializedName keys,
 * and is Serializable so it can travel whole in an Android Bundle or Intent. Most members simply
 * store and return values. getContent swaps an empty text for a localized placeholder read from
 * the application's resources, so CommonApplication must already be running when it is called.
 * addPics replaces the picture list in place instead of handing over the caller's list.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Comment Model
 */

public class Comment implements Serializable{

    /**
     * The JSON key "username" feeds the field userName, so the key and the field name differ only
     * in case.
     */
    @SerializedName("billNum")
    private String billNum;
    @SerializedName("username")
    private String userName;
    @SerializedName("score")
    private float score;
    @SerializedName("content")
    private String content;
    @SerializedName("createdAt")
    private long createdAt;
    @SerializedName("status")
    private int status;
    @SerializedName("type")
    private int type;
    @SerializedName("memId")
    private int memId;
    @SerializedName("productId")
    private int productId;
    @SerializedName("pics")
    private ArrayList<String> pics;
    private String mallId;
    private String businessReply;
    private boolean anonymous;
    private int reserveId;

    @SerializedName("itemId")
    private long itemId;

    /**
     * This accessor sits above the field it reads. The field is filled from the JSON key
     * "customAttrKey".
     */
    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    @SerializedName("customAttrKey")
    private String customAttrKey;
    /**
     * proCustomAttrInfo has a getter but no setter in this class, so within this class it only
     * changes through deserialization.
     */
    @SerializedName("proCustomAttrInfo")
    private String proCustomAttrInfo;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getBusinessReply() {
        return businessReply;
    }

    public void setBusinessReply(String businessReply) {
        this.businessReply = businessReply;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getContent() {
        // Null and "" both count as empty, so either returns the placeholder text from
        // R.string.comment_no_content instead of the stored value.
        if (TextUtils.isEmpty(content)) {
            return CommonApplication.getInstance().getString(R.string.comment_no_content);
        } else {
            return content;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMemId() {
        return memId;
    }

    public void setMemId(int memId) {
        this.memId = memId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    /**
     * A null argument is ignored and any existing pictures stay. Otherwise the list is created on
     * first use or cleared, then filled with copies of the caller's references. The result
     * replaces the old contents rather than adding to them.
     */
    public void addPics(ArrayList<String> pics) {
        if (pics == null) {
            return;
        }
        // Reusing the existing list keeps any reference a caller already got from getPics pointing
        // at the current pictures.
        if (this.pics == null) {
            this.pics = new ArrayList<>();
        } else {
            this.pics.clear();
        }
        this.pics.addAll(pics);
    }

    public String getProCustomAttrInfo() {
        return proCustomAttrInfo;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    @Override
    public String toString() {
        // This reads the raw content field, not getContent, so an empty comment prints as null or
        // '' rather than the placeholder. pics, mallId, businessReply, itemId and both
        // custom-attribute fields are left out.
        return "Comment{" +
                "billNum='" + billNum + '\'' +
                ", userName='" + userName + '\'' +
                ", score=" + score +
                ", content='" + content + '\'' +
                ", createdAt=" + createdAt +
                ", status=" + status +
                ", type=" + type +
                ", memId=" + memId +
                ", productId=" + productId +
                ", anonymous=" + anonymous +
                ", reserveId=" + reserveId +
                '}';
    }
}
