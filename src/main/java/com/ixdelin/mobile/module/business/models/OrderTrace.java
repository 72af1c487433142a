/*
 * Serializable, read-only tracking record for an order: ids, type, bill number, time strings and a
 * list of Trace entries, each an int status with a long time. Having no setters, it is filled only
 * by code that writes fields directly.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderTrace implements Serializable {
    /**
     * Trace is an inner, non-static class, so each instance keeps a hidden reference to its
     * OrderTrace, and Java serialization of a Trace writes that outer object too.
     */
    public class Trace implements Serializable {
        private int status;
        private long time;

        public int getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }
    }

    private String createdAt;
    private String updatedAt;
    private int express;
    private String objectId;
    private int orderId;
    private int orderType;
    private ArrayList<Trace> traces;
    private String billNum;

    public String getBillNum() {
        return billNum;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getExpress() {
        return express;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public ArrayList<Trace> getTraces() {
        return traces;
    }
}
