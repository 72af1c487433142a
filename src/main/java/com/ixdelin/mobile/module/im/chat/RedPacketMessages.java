/*
 * Tests whether chat text is a red packet notice made of colon-separated fields.
 */
package com.ixdelin.mobile.module.im.chat;

import android.text.TextUtils;

public class RedPacketMessages {

    public static boolean isRedPacketSend(String msg){
        if (TextUtils.isEmpty(msg)){
            return false;
        }
        // The split stops at four parts, so the last field may itself contain colons.
        String[] strings = msg.split(":", 4);
        return strings.length>=4 && strings[0].equals("redpacketmessage") && strings[2].equals("send");
    }

    public static boolean isRedPacketGet(String msg){
        if (TextUtils.isEmpty(msg)){
            return false;
        }
        // The split is unlimited, so "redpacketmessage:x:get" matches but
        // "redpacketmessage:x:get:y" does not.
        String[] strings = msg.split(":");
        return strings.length == 3 && strings[0].equals("redpacketmessage") && strings[2].equals("get");
    }
}
