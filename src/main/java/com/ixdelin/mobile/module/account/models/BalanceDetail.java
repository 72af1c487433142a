/*
 * Holds one balance movement: order number, ids, amount used, usage and channel type, remaining
 * balance, remark, timestamps and a list of BalanceOutDetail records. All scalar fields are
 * read-only, and only the list has a setter. Since the class is Serializable, serializing an
 * instance with a non-null list also needs BalanceOutDetail to be serializable.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BalanceDetail implements Serializable {

    private String accountOrderNumber;
    private String id;
    private String memberId;
    private double useBalance;
    private String useType;
    private String channelType;
    private double surplusBalance;
    private String remark;
    private long createdAt;
    private long updatedAt;

    /**
     * Has no getter and is left out of toString.
     */
    private int variousId;


    public String getRemark() {
        return remark;
    }

    public String getAccountOrderNumber() {
        return accountOrderNumber;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public double getSurplusBalance() {
        return surplusBalance;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public double getUseBalance() {
        return useBalance;
    }

    public String getUseType() {
        return useType;
    }

    /**
     * May be null until set. The getter returns this same list instance, so changes made by
     * callers show up in this object.
     */
    private   ArrayList<BalanceOutDetail> amaMemberAuditCash;

    public  ArrayList<BalanceOutDetail>  getAmaMemberAuditCash() {
        return amaMemberAuditCash;
    }

    public void setAmaMemberAuditCash(ArrayList<BalanceOutDetail> amaMemberAuditCash) {
        this.amaMemberAuditCash = amaMemberAuditCash;
    }

    /**
     * Builds a log string of the fields, leaving out remark and variousId.
     */
    @Override
    public String toString() {
        return "BalanceDetail{" +
                "accountOrderNumber='" + accountOrderNumber + '\'' +
                ", id='" + id + '\'' +
                ", memberId='" + memberId + '\'' +
                ", useBalance=" + useBalance +
                ", useType='" + useType + '\'' +
                ", channelType='" + channelType + '\'' +
                ", surplusBalance=" + surplusBalance +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", amaMemberAuditCash=" + amaMemberAuditCash +
                '}';
    }
}
