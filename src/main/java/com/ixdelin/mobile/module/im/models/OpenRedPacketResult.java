/*
 * Holds one int code, exposed only through a getter, with no setter.
 */
package com.ixdelin.mobile.module.im.models;

public class OpenRedPacketResult {
    private int code;

    public int getCode() {
        return code;
    }
}
