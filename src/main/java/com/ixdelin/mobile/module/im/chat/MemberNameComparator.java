/*
 * Orders members by the upper-cased result of PinyinUtils.toPinyin on their nickname, for a raw
 * Comparator whose arguments must be Member.
 */
package com.ixdelin.mobile.module.im.chat;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.pinyin.PinyinUtils;
import com.ixdelin.mobile.module.im.models.Member;

import java.util.Comparator;

public class MemberNameComparator implements Comparator {

    @Override
    public int compare(Object l, Object r) {
        return compareMembers((Member) l, (Member) r);
    }

    public int compareMembers(Member l, Member r) {
        String lKey = "";
        String rKey = "";

        if (l != null && l.getNickName() != null && l.getNickName().length() >= 1) {
            lKey = PinyinUtils.toPinyin(l.getNickName()).toUpperCase();
        }
        if (r != null && r.getNickName() != null && r.getNickName().length() >= 1) {
            rKey = PinyinUtils.toPinyin(r.getNickName()).toUpperCase();
        }

        // Null members and empty nicknames give empty keys, which sort before everything else and
        // are equal to each other.
        if (TextUtils.isEmpty(lKey) && TextUtils.isEmpty(rKey)) {
            return 0;
        } else if (TextUtils.isEmpty(lKey)) {
            return -1;
        } else if (TextUtils.isEmpty(rKey)) {
            return 1;
        }
        char lChar = lKey.charAt(0);
        char rChar = rKey.charAt(0);
        int ret;

        // Keys starting with A–Z sort after those starting with any other character; for example
        // "#1" comes before "AN". Two letter-led keys compare as whole strings, and two non-letter
        // keys count as equal.
        if (lChar <= 'Z' && lChar >= 'A') {
            if (rChar <= 'Z' && rChar >= 'A') {
                ret = lKey.compareTo(rKey);
            } else {
                ret = 1;
            }
        } else if (rChar <= 'Z' && rChar >= 'A') {
            ret = -1;
        } else {
            ret = 0;
        }

        return ret;
    }

}
