package com.amap.api.services.core;

/* Stand-in for the AMap search SDK (a search service on the map maker's servers, which cannot be reached here: plain stand-in). Every search is answered on the main thread with the network-error code and no result. */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
