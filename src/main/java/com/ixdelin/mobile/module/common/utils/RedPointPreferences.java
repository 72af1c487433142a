/*
 * Reads and sets three red-point flags by handing each call to ActivityHelper; this class holds no
 * state of its own.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * The main screen's red points (IM, customer service, member centre), kept by
 * {@link ActivityHelper}.
 */
public class RedPointPreferences {

    private RedPointPreferences() {
    }

    public static boolean hasImRedPoint(Context context) {
        return ActivityHelper.hasImRedPoint(context);
    }

    /**
     * The IM point is set through ActivityHelper's friend-unread flag.
     */
    public static void setImRedPoint(Context context, boolean show) {
        ActivityHelper.setFriendUnread(context, show);
    }

    public static boolean hasSupportRedPoint(Context context) {
        return ActivityHelper.hasSupportRedPoint(context);
    }

    /**
     * The support point is set through the stranger-unread flag.
     */
    public static void setSupportRedPoint(Context context, boolean show) {
        ActivityHelper.setStrangerUnread(context, show);
    }

    public static boolean hasMemberRedPoint(Context context) {
        return ActivityHelper.hasMemberRedPoint(context);
    }

    /**
     * The member point is set through the voucher red-point flag.
     */
    public static void setMemberRedPoint(Context context, boolean show) {
        ActivityHelper.setVoucherRedPoint(context, show);
    }
}
