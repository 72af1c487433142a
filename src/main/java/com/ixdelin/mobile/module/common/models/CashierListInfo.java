package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A page of cashier orders: {"count": n, "results": [...]}.
 */
public class CashierListInfo {

    private int count;
    private List<CashierCreateInfo> results;

    public int getCount() {
        return count;
    }

    public List<CashierCreateInfo> getResults() {
        return results;
    }
}
