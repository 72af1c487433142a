/*
 * Read-only day-level reservation rules: a default person count and price, start and end date
 * strings, and an ordered map from each day to that day's own price, person count and enabled
 * flag. The class has getters only, so none of its public methods can set these values.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * <p/>
 * 提供给天级别数据的处理
 */

public class ReserveDurationDay implements Serializable {

    private int defaultPersonNumber;

    private int defaultPrice;

    private String startDate;

    private String endDate;

    //Map中的String类型的key对应的是每一天的字符串
    private LinkedHashMap<String, innerDayRule> reserveDurationDetails;

    public int getDefaultPersonNumber() {
        return defaultPersonNumber;
    }

    public int getDefaultPrice() {
        return defaultPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Returns the live map, so iteration follows insertion order and any edit by the caller
     * changes this object.
     */
    public LinkedHashMap<String, innerDayRule> getReserveDurationDetails() {
        return reserveDurationDetails;
    }

    /**
     * A non-static inner class, so each rule needs an enclosing ReserveDurationDay instance, and
     * serializing a rule also serializes that instance.
     */
    public class innerDayRule implements Serializable {
        private int price;

        private int personNumber;

        private boolean enable;

        public innerDayRule(int price, int personNumber, boolean enable) {
            this.price = price;
            this.personNumber = personNumber;
            this.enable = enable;
        }

        public int getPrice() {
            return price;
        }

        public int getPersonNumber() {
            return personNumber;
        }

        public boolean isEnable() {
            return enable;
        }
    }

}
