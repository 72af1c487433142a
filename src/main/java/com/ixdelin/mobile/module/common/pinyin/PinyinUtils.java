package com.ixdelin.mobile.module.common.pinyin;

import com.github.promeg.pinyinhelper.Pinyin;

/**
 * Pinyin of names, for sorting and indexing contacts and places: Chinese characters become their
 * pinyin, other characters stay; no separator.
 */
public class PinyinUtils {

    private PinyinUtils() {
    }

    public static String toPinyin(String text) {
        return text == null ? "" : Pinyin.toPinyin(text, "");
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }
}
