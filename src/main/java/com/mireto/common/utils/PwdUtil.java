/*
 * Encodes text as URL-safe Base64 over its UTF-8 bytes and decodes it back, without line breaks or
 * padding.
 */
package com.mireto.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 分享链接中 info 参数的编码与解码（URL 安全的 Base64）
 */
public class PwdUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String content) {
        return Base64.encodeToString(content.getBytes(UTF8), FLAGS);
    }

    public static String decrypt(String content) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(content, FLAGS), UTF8);
    }
}
