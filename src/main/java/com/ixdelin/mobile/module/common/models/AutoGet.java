/*
 * Pairs a string autoGet with a boolean isGet, which setGet writes and isGet reads under boolean
 * bean naming.
 */
package com.ixdelin.mobile.module.common.models;

public class AutoGet {

    private String autoGet;
    private boolean isGet;

    public String getAutoGet() {
        return autoGet;
    }

    public void setAutoGet(String autoGet) {
        this.autoGet = autoGet;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setGet(boolean get) {
        isGet = get;
    }
}
