package com.tencent.mm.opensdk.modelbase;

/* Stand-in for the WeChat open SDK (sign-in, share and pay service: plain stand-in). WeChat is not installed here: sendReq is refused; handleIntent hands a response to the handler only when the intent carries one (a test can start the entry activity with the _wxapi_* extras). */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
