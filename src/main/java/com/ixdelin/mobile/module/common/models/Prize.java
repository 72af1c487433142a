package com.ixdelin.mobile.module.common.models;

/**
 * The prize a paid order won; id 0 means none.
 */
public class Prize {

    private int id;

    public int getId() {
        return id;
    }
}
