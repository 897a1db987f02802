/*
 * Checks strings against fixed regular expressions for phone numbers, emails, login names,
 * passwords and numeric ids; null input always fails.
 */
package com.mireto.common.utils;

import java.util.regex.Pattern;

/**
 * 常用格式校验
 */
public class Validator {

    // 手机号：1 开头的 11 位数字
    private static final String REGEX_MOBILE = "^1\\d{10}$";
    private static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    // 用户名：4-20 位字母、数字和“_”，不能为纯数字，不能以“_”结尾
    private static final String REGEX_LOGIN_NAME = "^(?!\\d+$)[A-Za-z0-9_]{3,19}[A-Za-z0-9]$";
    // 密码：6-20 位
    private static final String REGEX_PASSWORD = "^\\S{6,20}$";
    // 学号：纯数字
    private static final String REGEX_BOXUE_NO = "^\\d+$";
    /**
     * Needs at least one digit, so an empty string fails.
     */
    private static final String REGEX_NUMERIC = "^\\d+$";

    private static boolean matches(String regex, String str) {
        // Pattern.matches compiles the pattern on each call and requires the whole string to
        // match.
        return str != null && Pattern.matches(regex, str);
    }

    public static boolean isMobile(String mobile) {
        return matches(REGEX_MOBILE, mobile);
    }

    public static boolean isEmail(String email) {
        return matches(REGEX_EMAIL, email);
    }

    /**
     * Example: ab_1 passes, abc_ fails because of the trailing _, and 1234 fails for being all
     * digits.
     */
    public static boolean isLoginName(String name) {
        return matches(REGEX_LOGIN_NAME, name);
    }

    public static boolean isPassword(String password) {
        return matches(REGEX_PASSWORD, password);
    }

    public static boolean isBoxueNo(String no) {
        return matches(REGEX_BOXUE_NO, no);
    }

    public static boolean isNumeric(String str) {
        return matches(REGEX_NUMERIC, str);
    }
}
