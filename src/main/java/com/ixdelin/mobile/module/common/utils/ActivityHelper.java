package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread and red-point state of the message screens, kept in the "red_point" preferences:
 * per conversation the time up to which its messages count as read, the IM (friends and
 * groups), support (strangers) and voucher red points; and, in memory, whether a module's
 * screen is marked as open.
 */
public class ActivityHelper {

    private static final String FILE = "red_point";
    private static final String KEY_FRIEND_UNREAD = "friend_unread";
    private static final String KEY_STRANGER_UNREAD = "stranger_unread";
    private static final String KEY_VOUCHER = "voucher_red_point";
    private static final String KEY_READ_TIME = "read_time_";

    private static final Map<String, Boolean> openScreens = new HashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Messages of this conversation up to ts count as read. */
    public static void setLastMessageTime(Context context, String id, long ts) {
        prefs(context).edit().putLong(KEY_READ_TIME + id, ts).apply();
    }

    public static void saveTimestamp(Context context, String id, long ts) {
        setLastMessageTime(context, id, ts);
    }

    public static void saveLastReadTime(Context context, String id, long ts) {
        setLastMessageTime(context, id, ts);
    }

    /** True when the conversation's latest message (at ts) is newer than its read time. */
    public static boolean hasUnread(Context context, String id, long ts) {
        return ts > prefs(context).getLong(KEY_READ_TIME + id, 0L);
    }

    public static boolean hasUnreadMessage(Context context, String id, long ts) {
        return hasUnread(context, id, ts);
    }

    public static void setFriendUnread(Context context, boolean unread) {
        prefs(context).edit().putBoolean(KEY_FRIEND_UNREAD, unread).apply();
    }

    public static boolean hasImRedPoint(Context context) {
        return prefs(context).getBoolean(KEY_FRIEND_UNREAD, false);
    }

    public static void setStrangerUnread(Context context, boolean unread) {
        prefs(context).edit().putBoolean(KEY_STRANGER_UNREAD, unread).apply();
    }

    public static boolean hasSupportRedPoint(Context context) {
        return prefs(context).getBoolean(KEY_STRANGER_UNREAD, false);
    }

    /** A voucher was handed out automatically: the member and voucher red points show. */
    public static void setAutoGetEnabled(Context context, boolean enabled) {
        setVoucherRedPoint(context, enabled);
    }

    public static void setVoucherRedPoint(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_VOUCHER, show).apply();
    }

    public static boolean hasVoucherRedPoint(Context context) {
        return prefs(context).getBoolean(KEY_VOUCHER, false);
    }

    public static boolean hasMemberRedPoint(Context context) {
        return hasVoucherRedPoint(context);
    }

    /** Marks the screen (by its class) as open or closed. */
    public static void setInForeground(Context context, boolean open) {
        synchronized (openScreens) {
            openScreens.put(context.getClass().getName(), open);
        }
    }

    public static boolean isInForeground(Context context) {
        synchronized (openScreens) {
            Boolean open = openScreens.get(context.getClass().getName());
            return open != null && open;
        }
    }

    public static void setTopActivity(Context context, boolean top) {
        setInForeground(context, top);
    }

    public static boolean isTopActivity(Context context) {
        return isInForeground(context);
    }

    public static void setActive(Context context, boolean active) {
        setInForeground(context, active);
    }
}
