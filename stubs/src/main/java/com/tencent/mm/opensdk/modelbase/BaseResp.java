package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/* Stand-in for the WeChat open SDK (sign-in, share and pay service: plain stand-in). WeChat is not installed here: sendReq is refused; handleIntent hands a response to the handler only when the intent carries one (a test can start the entry activity with the _wxapi_* extras). */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public abstract int getType();

    /** Reads the common fields from the extras a response intent carries. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
        openId = bundle.getString("_wxapi_baseresp_openId");
    }
}
