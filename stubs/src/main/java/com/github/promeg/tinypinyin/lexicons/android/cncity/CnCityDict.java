package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

/**
 * Stand-in for TinyPinyin's Chinese city-name dictionary (not on Maven Central): a marker handed
 * to Pinyin.newConfig().with(...); the stand-in Pinyin reads every character through ICU.
 */
public class CnCityDict {
    private static CnCityDict instance;

    public static synchronized CnCityDict getInstance(Context context) {
        if (instance == null) {
            instance = new CnCityDict();
        }
        return instance;
    }
}
