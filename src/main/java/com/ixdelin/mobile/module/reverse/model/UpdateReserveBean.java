/*
 * Groups five string values for changing a reservation slot: expireDate, durationTime,
 * durationDate, durationKey and range, each with a getter and setter. Unlike ReserveOrder,
 * expireDate is a String here, so any conversion from ReserveOrder's long value is left to the
 * caller.
 */
package com.ixdelin.mobile.module.reverse.model;

public class UpdateReserveBean {

    private String expireDate;
    private String durationTime;
    private String durationDate;
    private String durationKey;
    private String range;

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public String getDurationDate() {
        return durationDate;
    }

    public void setDurationDate(String durationDate) {
        this.durationDate = durationDate;
    }

    public String getDurationKey() {
        return durationKey;
    }

    public void setDurationKey(String durationKey) {
        this.durationKey = durationKey;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
