/*
 * Serializable page wrapper: results holds the orders of one page and count holds the total, so
 * count can be larger than results.size() when more pages remain.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of reservation orders with the total count.
 */
public class ReserveOrderList implements Serializable {
    private int count;
    private List<ReserveOrder> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ReserveOrder> getResults() {
        return results;
    }

    public void setResults(List<ReserveOrder> results) {
        this.results = results;
    }
}
