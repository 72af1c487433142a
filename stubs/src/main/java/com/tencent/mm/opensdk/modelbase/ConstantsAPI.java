package com.tencent.mm.opensdk.modelbase;

/* Stand-in for the WeChat open SDK (sign-in, share and pay service: plain stand-in). WeChat is not installed here: sendReq is refused; handleIntent hands a response to the handler only when the intent carries one (a test can start the entry activity with the _wxapi_* extras). */
public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
