/*
 * Wraps one response of staff together with a phone number and a count, with no logic. Its parts
 * map onto CustomerServiceAdapter's constructor arguments.
 */
package com.ixdelin.mobile.module.support.models;

import java.util.List;

/**
 * One page of customer service staff, with the hotline shown when nobody is listed.
 */
public class CustomerServiceList {
    private String phoneNumber;
    /**
     * Kept separately from results; nothing here checks that it equals results.size().
     */
    private int count;
    /**
     * Null until set.
     */
    private List<CustomerService> results;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<CustomerService> getResults() {
        return results;
    }

    public void setResults(List<CustomerService> results) {
        this.results = results;
    }
}
