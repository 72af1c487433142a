package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/** Makes the web addresses, mail addresses and phone numbers in a text tappable. */
public class LinkUtils {

    private LinkUtils() {
    }

    public static void linkify(Context context, TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
