package com.maxleap.exception;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public class MLException extends Exception {
    public static final int OTHER_CAUSE = -1;

    private final int code;

    public MLException(int code, String message) {
        super(message);
        this.code = code;
    }

    public MLException(String message) {
        this(OTHER_CAUSE, message);
    }

    public MLException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = OTHER_CAUSE;
    }

    public int getCode() {
        return code;
    }
}
