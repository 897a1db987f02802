/*
 * Static Gson helpers: one Gson instance parses and serializes, and the two parse helpers catch
 * failures and return null or an empty list instead of throwing.
 */
package com.mireto.common.internet;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Json 转换工具（Gson）
 */
public class Convert {

    /**
     * One Gson instance is reused for every call; Gson is thread-safe, so concurrent callbacks can
     * share it.
     */
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 解析失败或内容为空时返回 null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析失败时返回空列表
     */
    public static <T> List<T> jsonToList(String json, Class<T[]> type) {
        // The list is created first, so every path returns a non-null mutable list: blank input, a
        // null array from Gson, or a parse error.
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            T[] array = gson.fromJson(json, type);
            if (array != null) {
                list.addAll(Arrays.asList(array));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
