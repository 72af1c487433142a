package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's cashier desk and the pay types it takes.
 */
public class CashierDeskInfo {

    private ArrayList<String> payTypes;

    public ArrayList<String> getPayTypes() {
        return payTypes;
    }
}
