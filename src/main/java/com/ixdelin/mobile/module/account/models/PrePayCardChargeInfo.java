package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * A prepaid card trade: a charge order or a balance change. Money is in cents; type 3 and 4 are the kinds that show a remark.
 */
public class PrePayCardChargeInfo implements Serializable {

    private String id;
    private String billNum;
    private String prepayCardName;
    private long rechargePrice;
    private long changePrice;
    private String changeReason;
    private int status;
    private int type;
    private int payType;
    private String remark;
    private long createdAt;

    public String getId() {
        return id;
    }

    public String getBillNum() {
        return billNum;
    }

    public String getPrepayCardName() {
        return prepayCardName;
    }

    public long getRechargePrice() {
        return rechargePrice;
    }

    public long getChangePrice() {
        return changePrice;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getPayType() {
        return payType;
    }

    public String getRemark() {
        return remark;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
