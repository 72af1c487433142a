package com.tencent.tauth;

/* Stand-in for the QQ open SDK (sign-in service: plain stand-in). QQ is not available here: login answers onError. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
