/*
 * Holds one group-buy: the product it is for, the group price, how many people are needed and how
 * many have joined, its timing, a status code and the members who joined. Callers read every field
 * through a getter, and status is the only field they can also change.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * A group-buy started on a product and the members who joined it.
 */
public class GroupPurchase implements Serializable {
    private int id;
    private int productId;
    private String productTitle;
    private String productIcon;
    private int groupPrice;
    private int groupPerson;
    private int currentPerson;
    private int groupTimeInterval;
    private long createdAt;
    private int status;
    private List<Partaker> partakers;

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public int getGroupPrice() {
        return groupPrice;
    }

    public int getGroupPerson() {
        return groupPerson;
    }

    public int getCurrentPerson() {
        return currentPerson;
    }

    public int getGroupTimeInterval() {
        return groupTimeInterval;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This is the only setter in the class, so status is the one value a caller can change on an
     * existing instance.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, so changing the list changes this purchase. The class never
     * creates the list, so it stays null until something fills the field.
     */
    public List<Partaker> getPartakers() {
        return partakers;
    }
    /**
     * Because this class is static, a member entry holds no reference to its purchase and can be
     * created or serialized on its own.
     */
    public static class Partaker implements Serializable {
        private int memberId;
        private String memberNick;
        private String memberIcon;

        public int getMemberId() {
            return memberId;
        }

        public String getMemberNick() {
            return memberNick;
        }

        public String getMemberIcon() {
            return memberIcon;
        }
    }
}
