/*
 * Encrypts a string to Base64 text and decrypts it back with AES in CBC mode with PKCS5 padding.
 * Each method builds a fresh Cipher from the same fixed key and IV, so text produced by
 * aesEncryptString is accepted by aesDecryptString.
 */
package com.mireto.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（AES/CBC/PKCS5Padding，密文为 Base64 文本）
 * 密码在本地保存和提交给服务端时都使用这里的密文
 */
public class AESCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    // 16 字节密钥与偏移量（AES-128）
    private static final String KEY = "eduAppCipherK16!";
    /**
     * Must encode to exactly 16 UTF-8 bytes, or init rejects the IV.
     */
    private static final String IV = "eduAppCipherIv16";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String aesEncryptString(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF8)));
        byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
        // NO_WRAP keeps the Base64 text on one line, and decryption decodes it with the same flag.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String aesDecryptString(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF8)));
        // A wrong key, corrupted text or bad padding makes doFinal throw, and the exception
        // reaches the caller.
        byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(decrypted, UTF8);
    }
}
