package com.maxleap.social;

/* Stand-in for the MaxLeap social SDK (com.maxleap.social, "Hermes": third-party sign-in and sharing): a plain stand-in; nothing signs in or shares here. */
public class HermsException extends Exception {
    private final int code;

    public HermsException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
