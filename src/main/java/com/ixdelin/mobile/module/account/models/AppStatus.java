/*
 * Carries two read-only flags, paid and valid, both false by default.
 */
package com.ixdelin.mobile.module.account.models;

public class AppStatus {

    private boolean isPaid;
    private boolean isValid;

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isValid() {
        return isValid;
    }
}
