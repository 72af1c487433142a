/*
 * Describes a date range by start and end strings, plus a list of default configurations that each
 * give a default price for a span between a start offset and an end offset. All members are plain
 * accessors. The nested bean is static, so it can be built without an outer instance.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.List;

/**
 * 时间区间
 */
public class ReserveDurationDayTime implements Serializable {

    private String endDate;
    private String startDate;
    private List<DefaultConfigsBean> defaultConfigs;


    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public List<DefaultConfigsBean> getDefaultConfigs() {
        return defaultConfigs;
    }

    public void setDefaultConfigs(List<DefaultConfigsBean> defaultConfigs) {
        this.defaultConfigs = defaultConfigs;
    }

    public static class DefaultConfigsBean implements Serializable {

        private long defaultPrice;
        private long endOffset;
        private long startOffset;

        public long getDefaultPrice() {
            return defaultPrice;
        }

        /**
         * These setters take an int while the fields are long, so values outside the int range
         * cannot be set through them, even though the getters return long.
         */
        public void setDefaultPrice(int defaultPrice) {
            this.defaultPrice = defaultPrice;
        }

        public long getEndOffset() {
            return endOffset;
        }

        public void setEndOffset(int endOffset) {
            this.endOffset = endOffset;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public void setStartOffset(int startOffset) {
            this.startOffset = startOffset;
        }


    }
}
