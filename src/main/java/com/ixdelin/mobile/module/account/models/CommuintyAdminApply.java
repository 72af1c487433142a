/*
 * Holds one application record: applicant ids and names, age as a string, address, street,
 * community name, zone code, status code, remark, phone, icon, description, a hidden flag,
 * timestamps and picture strings. Every field is read-only through getters. Being Serializable, it
 * can travel whole between screens.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;
import java.util.List;

public class CommuintyAdminApply implements Serializable {

    private String id;
    private long createdAt;
    private long updatedAt;
    private String memberId;
    private String memberNickName;
    private String memberName;
    private String memberAge;
    private String applyAddress;
    private String applyStreet;
    private String communityName;
    /**
     * An int code with no interpretation inside this class; callers decide what each value means.
     */
    private int applyStatus;
    private String remark;
    private String phoneNumber;
    private String icon;
    private boolean hidden;
    private String memberDesc;
    private int applyZoneCode;
    /**
     * Declared as List, so Java serialization of a non-null value works only if the concrete list
     * class is itself serializable, as ArrayList is.
     */
    private List<String> pics;

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberAge() {
        return memberAge;
    }

    public String getApplyAddress() {
        return applyAddress;
    }

    public String getApplyStreet() {
        return applyStreet;
    }

    public String getCommunityName() {
        return communityName;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getMemberDesc() {
        return memberDesc;
    }

    public int getApplyZoneCode() {
        return applyZoneCode;
    }
}
