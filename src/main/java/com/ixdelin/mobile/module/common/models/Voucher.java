package com.ixdelin.mobile.module.common.models;

/**
 * A voucher: a face value, or a discount; a "manjian" voucher needs an order of manJianMoney cents.
 */
public class Voucher {

    private String id;
    private int voucherType;
    private boolean manJian;
    private long manJianMoney;
    private long faceValue;
    private String discountStr;

    public String getId() {
        return id;
    }

    public int getVoucherType() {
        return voucherType;
    }

    public boolean isManJian() {
        return manJian;
    }

    public long getManJianMoney() {
        return manJianMoney;
    }

    public long getFaceValue() {
        return faceValue;
    }

    public String getDiscountStr() {
        return discountStr;
    }
}
