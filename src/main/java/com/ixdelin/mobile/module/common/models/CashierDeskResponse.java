package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The list of cashier desks: {"results": [...]}.
 */
public class CashierDeskResponse {

    private List<CashierDeskInfo> results;

    public List<CashierDeskInfo> getResults() {
        return results;
    }
}
