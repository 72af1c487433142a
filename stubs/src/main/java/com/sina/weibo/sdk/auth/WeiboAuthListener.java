package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/* Stand-in for the Weibo SDK (sign-in service: plain stand-in). Weibo is not available here: authorize answers onWeiboException. */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
