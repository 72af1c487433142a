/*
 * Request body that a caller builds through setters and then sends as a whole. It has no getters.
 * It carries the pay type, the sales channel, the shop id, an optional voucher with its fee,
 * discount and balance amounts, remarks, and the ItemsBean lines, each of which has a product id,
 * title, count and price.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * Order body for a knowledge course.
 */
public class KnowledgeOrder implements Serializable {
    /**
     * payType and salesChannelsType are plain int codes, and any int is stored as given.
     */
    private int payType;
    private int salesChannelsType;
    private String mallId;
    private String voucherId;
    /**
     * voucherFee and balanceFee are int while discountFee is long, so a long amount must be cast
     * before it can go into the int setters.
     */
    private int voucherFee;
    private long discountFee;
    private int balanceFee;
    private String remarks;
    private List<ItemsBean> items;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setSalesChannelsType(int salesChannelsType) {
        this.salesChannelsType = salesChannelsType;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public void setVoucherFee(int voucherFee) {
        this.voucherFee = voucherFee;
    }

    public void setDiscountFee(long discountFee) {
        this.discountFee = discountFee;
    }

    public void setBalanceFee(int balanceFee) {
        this.balanceFee = balanceFee;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Stores the caller's list itself, so lines added to that list later also appear in this body.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }
    /**
     * Static nested class, so a line can be built without an order, for example new
     * KnowledgeOrder.ItemsBean().
     */
    public static class ItemsBean implements Serializable {
        private String title;
        private int productId;
        private int count;
        /**
         * Price is a long even though count is an int, and the class computes no line total.
         */
        private long price;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPrice(long price) {
            this.price = price;
        }
    }
}
