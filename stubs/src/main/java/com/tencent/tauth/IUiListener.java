package com.tencent.tauth;

/* Stand-in for the QQ open SDK (sign-in service: plain stand-in). QQ is not available here: login answers onError. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
