/*
 * Gives the current date from ServerTime.now, unchanged.
 */
package com.ixdelin.mobile.module.common.utils;

import java.util.Date;

public class ServerTimeUtils {

    private ServerTimeUtils() {
    }

    public static Date getServerDate() {
        return ServerTime.now();
    }
}
