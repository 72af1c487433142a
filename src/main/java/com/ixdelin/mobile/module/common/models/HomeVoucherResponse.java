/*
 * HomeVoucherResponse holds a voucher module as Gson reads it: type, on/off state, start time,
 * title, a list of voucher ids and a list of Voucher objects. Getters and setters pass the stored
 * references straight through, and toString builds a readable dump for logging.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

public class HomeVoucherResponse {
    /***
     * 组合优惠券类型
     */
    private int moduleType;
    /***
     * 组合优惠券状态
     */
    private boolean enable;
    /***
     * 开始时间
     */
    private long startAt;
    /***
     * 标题
     */
    private String title;
    /***
     * 优惠券ids
     */
    private List<String> voucherIds;
    /**
     * Held separately from voucherIds; nothing here keeps the two lists the same length or in
     * matching order.
     */
    private List<Voucher> vouchers;

    /**
     * Reads false when the key is absent, like enable above.
     */
    private boolean keepShowSwitch;

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, or null when the payload omitted it.
     */
    public List<String> getVoucherIds() {
        return voucherIds;
    }

    public void setVoucherIds(List<String> voucherIds) {
        this.voucherIds = voucherIds;
    }

    /**
     * Returns the live list; null if absent, so callers must check before iterating.
     */
    public List<Voucher> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public boolean isKeepShowSwitch() {
        return keepShowSwitch;
    }

    public void setKeepShowSwitch(boolean keepShowSwitch) {
        this.keepShowSwitch = keepShowSwitch;
    }

    /**
     * Lists every field except moduleType; the lists print through their own toString, and null
     * fields print as "null".
     */
    @Override
    public String toString() {
        return "HomeVoucherResponse{" +
                "enable=" + enable +
                ", startAt=" + startAt +
                ", title='" + title + '\'' +
                ", voucherIds=" + voucherIds +
                ", vouchers=" + vouchers +
                ", keepShowSwitch=" + keepShowSwitch +
                '}';
    }
}
