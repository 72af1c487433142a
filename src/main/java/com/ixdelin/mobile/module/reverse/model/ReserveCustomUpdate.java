/*
 * Pairs a bill number with a list of custom attributes; both fields are read and written only
 * through plain accessors.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.util.List;

public class ReserveCustomUpdate {
    private List<ReserveCustomAttr> customAttr;
    private String billNum;

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public List<ReserveCustomAttr> getCustomAttr() {
        return customAttr;
    }

    public void setCustomAttr(List<ReserveCustomAttr> customAttr) {
        this.customAttr = customAttr;
    }
}
