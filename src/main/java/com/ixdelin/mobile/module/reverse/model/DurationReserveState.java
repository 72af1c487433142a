/*
 * Mutable state of one reservable time slot: durationKey names it, start and end offsets bound it,
 * and it carries stock, head counts, a price and an enabled flag. The accessors are plain apart
 * from getPerson, which reports an unset zero as Integer.MAX_VALUE.
 */
package com.ixdelin.mobile.module.reverse.model;

public class DurationReserveState {

    private int currentLimit;//库存
    private int currentPerson;//人数
    private String durationKey;
    private long endOffset;//结束时间
    private boolean full;
    /**
     * Boxed, so it stays null until setLimit is called; the setter takes an int, so it can only
     * store a non-null value.
     */
    private Integer limit;
    private int person;
    private long startOffset;
    private long price;//价格
    private boolean enable;//是否可用
    /**
     * Like limit, this is boxed and null until its setter runs; unboxing a null getter result into
     * an int throws NullPointerException.
     */
    private Integer singletonLimit;//每例限制数量


    public Integer getSingletonLimit() {
        return singletonLimit;
    }

    public void setSingletonLimit(int singletonLimit) {
        this.singletonLimit = singletonLimit;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getCurrentLimit() {
        return currentLimit;
    }

    public void setCurrentLimit(int currentLimit) {
        this.currentLimit = currentLimit;
    }

    public int getCurrentPerson() {
        return currentPerson;
    }

    public void setCurrentPerson(int currentPerson) {
        this.currentPerson = currentPerson;
    }

    public String getDurationKey() {
        return durationKey;
    }

    public void setDurationKey(String durationKey) {
        this.durationKey = durationKey;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPerson() {
        // A zero person count is reported as Integer.MAX_VALUE, so any head count compared against
        // it stays below it; with person 0 and currentPerson 5, a caller sees 5 against
        // 2147483647.
        if(this.person == 0){
            return Integer.MAX_VALUE;
        }
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public String toString() {
        // Prints the raw person field, so a zero shows as 0 here even though getPerson returns
        // Integer.MAX_VALUE.
        return "DurationReserveState{" +
                "currentLimit=" + currentLimit +
                ", currentPerson=" + currentPerson +
                ", durationKey='" + durationKey + '\'' +
                ", endOffset=" + endOffset +
                ", full=" + full +
                ", limit=" + limit +
                ", person=" + person +
                ", startOffset=" + startOffset +
                '}';
    }
}
