/*
 * Holds one record with a member id, a change type and reason, a description, integral values and
 * a creation time; only changeReason, changeType and integralDescription have setters, and the
 * other six fields are read-only through this class.
 */
package com.ixdelin.mobile.module.account.models;

public class PointDetail {

    private String changeReason;//变更原因
    private int changeType ;//变更类型
    private String integralDescription;//描述
    /**
     * createdAt is a long and currentNum and integral are ints; each stays 0 when never assigned.
     */
    private long createdAt;
    private int currentNum;
    private String id;
    private String memberId;
    private int integral;
    private String integralType;

    public String getChangeReason() {
        return changeReason;
    }

    public void setChangeReason(String changeReason) {
        this.changeReason = changeReason;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public String getIntegralDescription() {
        return integralDescription;
    }

    public void setIntegralDescription(String integralDescription) {
        this.integralDescription = integralDescription;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public String getId() {
        return id;
    }

    public int getIntegral() {
        return integral;
    }

    public String getIntegralType() {
        return integralType;
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * The text omits changeReason, changeType and integralDescription; a null string field prints
     * as null inside quotes.
     */
    @Override
    public String toString() {
        return "PointDetail{" +
                "createdAt=" + createdAt +
                ", id='" + id + '\'' +
                ", memberId='" + memberId + '\'' +
                ", currentNum=" + currentNum +
                ", integral=" + integral +
                ", integralType='" + integralType + '\'' +
                '}';
    }
}
