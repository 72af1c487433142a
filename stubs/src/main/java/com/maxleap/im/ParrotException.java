package com.maxleap.im;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class ParrotException extends Exception {
    private final int errorCode;

    public ParrotException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getCode() {
        return errorCode;
    }
}
