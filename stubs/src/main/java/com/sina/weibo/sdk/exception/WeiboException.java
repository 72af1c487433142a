package com.sina.weibo.sdk.exception;

/* Stand-in for the Weibo SDK (sign-in service: plain stand-in). Weibo is not available here: authorize answers onWeiboException. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
