package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A page of the user's addresses: {"count": n, "results": [...]}.
 */
public class AddressList {

    private int count;
    private List<Address> results;

    public int getCount() {
        return count;
    }

    public List<Address> getResults() {
        return results;
    }
}
