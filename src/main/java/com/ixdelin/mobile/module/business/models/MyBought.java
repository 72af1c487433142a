/*
 * Read-only record of a bought knowledge course: its order id and bill number, the product id,
 * title and cover, the title of its last chapter, and an int status code.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A knowledge course the member has bought.
 */
public class MyBought implements Serializable {
    /**
     * The order id is a String while productId is an int.
     */
    private String orderId;
    private String billNum;
    private String title;
    private int productId;
    private String coverIcon;
    private String lastChapterTitle;
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public String getBillNum() {
        return billNum;
    }

    public String getTitle() {
        return title;
    }

    public int getProductId() {
        return productId;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public String getLastChapterTitle() {
        return lastChapterTitle;
    }

    public int getStatus() {
        return status;
    }
}
