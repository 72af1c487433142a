/*
 * GroupRule is a Serializable, read-only snapshot of a product's tiered rule: time bounds, an
 * interval, floor and ceiling values with their prices, and a list of PriceRule tiers. No setter
 * or constructor writes the fields, so values arrive only through deserialization or reflection.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupRule implements Serializable {
    private int ceil;
    private long ceilPrice;
    private long endTime;
    private int floor;
    private long floorPrice;
    private long interval;

    private int productId;
    private long startTime;

    private int type;
    /**
     * Left null when the source omits the list, so callers of getPriceRules must check for null
     * before iterating.
     */
    private ArrayList<PriceRule> priceRules;

    /**
     * PriceRule is a non-static inner class, so each instance holds a hidden reference to its
     * enclosing GroupRule. Serializing a PriceRule therefore also serializes that outer object,
     * which is why both classes must implement Serializable.
     */
    public class PriceRule implements Serializable {
        private int ceil;
        private int floor;
        private long price;

        public int getCeil() {
            return ceil;
        }

        public int getFloor() {
            return floor;
        }

        public long getPrice() {
            return price;
        }
    }

    public int getCeil() {
        return ceil;
    }

    public long getCeilPrice() {
        return ceilPrice;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFloor() {
        return floor;
    }

    public long getFloorPrice() {
        return floorPrice;
    }

    public long getInterval() {
        return interval;
    }

    public ArrayList<PriceRule> getPriceRules() {
        return priceRules;
    }

    public int getProductId() {
        return productId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }
}
