package com.ixdelin.mobile.module.common.utils;

import java.util.Date;

/**
 * The time the reservation deadlines are compared against.
 */
public class ServerTime {

    private ServerTime() {
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }
}
