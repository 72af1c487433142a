package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

/**
 * Stand-in for TinyPinyin (not on Maven Central): turns each Chinese character into its pinyin in
 * upper case (no tone marks) with ICU's Han-Latin transliteration, joined by the separator;
 * other characters are kept as they are.
 */
public class Pinyin {
    private static Transliterator transliterator;

    public static Config newConfig() {
        return new Config();
    }

    public static void init(Config config) {
        transliterator();
    }

    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        return transliterator().transliterate(String.valueOf(c)).trim().toUpperCase();
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(toPinyin(str.charAt(i)));
        }
        return sb.toString();
    }

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    /** Settings for {@link #init}: the dictionaries handed in (kept, not consulted). */
    public static class Config {
        private final java.util.List<Object> dicts = new java.util.ArrayList<>();

        public Config with(Object dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
