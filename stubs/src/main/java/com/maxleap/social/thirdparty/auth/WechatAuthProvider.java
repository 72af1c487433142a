package com.maxleap.social.thirdparty.auth;

import com.maxleap.social.EventListener;

/* Stand-in for the MaxLeap social SDK (com.maxleap.social, "Hermes": third-party sign-in and sharing): a plain stand-in; nothing signs in or shares here. */
public class WechatAuthProvider {
    /** The listener of the WeChat share or sign-in under way; WXEntryActivity reports to it. */
    public static EventListener eventListener;
}
