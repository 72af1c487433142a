package com.ixdelin.mobile.module.common.pinyin;

public class PinyinUtils {
}
