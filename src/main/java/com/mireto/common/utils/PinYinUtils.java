/*
 * Converts Chinese text to upper-case ASCII with all whitespace removed, using the platform ICU
 * transliterator, which is created on first use and then reused. Null or empty input gives an
 * empty string; if creating or running the transliterator throws an Exception, the input is
 * returned unchanged.
 */
package com.mireto.common.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 汉字转拼音（大写、不带声调和空格），如 “张三” 为 “ZHANGSAN”
 */
public class PinYinUtils {

    private static Transliterator transliterator;

    public static String getPinyin(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            if (transliterator == null) {
                // Han-Latin produces pinyin with tone marks, and Latin-ASCII then reduces it to
                // plain ASCII letters.
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            String latin = transliterator.transliterate(str);
            return latin.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }
}
