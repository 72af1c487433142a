package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * One audit record of a withdrawal: where the money goes (applyType "01" bank, "02" Alipay,
 * "03" WeChat), its audit status code (type 1 to 7), the reason text and its creation time as a
 * date string.
 */
public class BalanceOutDetail implements Serializable {

    private String applyType;
    private int type;
    private String reason;
    private String createdAt;

    public String getApplyType() {
        return applyType;
    }

    public int getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
