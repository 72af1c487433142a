package com.maxleap.exception;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLCancelException extends MLException {
    public static final int CANCELED = -2;

    public MLCancelException() {
        super(CANCELED, "Canceled by user");
    }
}
