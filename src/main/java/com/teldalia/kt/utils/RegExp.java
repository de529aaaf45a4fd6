/*
 * Checks user input against fixed regular expressions; every check rejects null and must match the
 * whole string.
 */
package com.teldalia.kt.utils;

import java.util.regex.Pattern;

/**
 * 输入校验正则
 */
public class RegExp {

    private static boolean matches(String regex, String str) {
        if (str == null) {
            return false;
        }
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * 邮箱
     */
    public static boolean EmailRegExp(String str) {
        return matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
    }

    /**
     * 身份证号：15位数字，或17位数字加数字/X
     */
    public static boolean IdCardRegExp(String str) {
        // Example: 17 digits followed by x pass; 16 digits fail.
        return matches("^(\\d{15}|\\d{17}[\\dXx])$", str);
    }

    /**
     * IMEI：15位数字
     */
    public static boolean IMEIRegExp(String str) {
        return matches("^\\d{15}$", str);
    }

    /**
     * 手机号码，如 13800138000
     */
    public static boolean MobileNoRegExp(String str) {
        return matches("^1[3-9]\\d{9}$", str);
    }

    /**
     * 手机号码，可带 +86 / 86 前缀
     */
    public static boolean MobileNoRegExpEx(String str) {
        // Accepts "8613800138000" and "+8613800138000" as well as the bare number, but
        // "+13800138000" fails.
        return matches("^(\\+?86)?1[3-9]\\d{9}$", str);
    }

    /**
     * 密码：6-20位可见字符（不含空格）
     */
    public static boolean PassWordRegExp(String str) {
        // The range 0x21-0x7E is printable ASCII without the space, so Chinese characters are
        // rejected too.
        return matches("^[\\x21-\\x7E]{6,20}$", str);
    }

    /**
     * 人名：字母、数字、汉字
     */
    public static boolean PersonNameRegExp(String str) {
        // The {0,60} quantifier lets an empty string pass and caps names at 60 characters.
        return matches("^[a-zA-Z0-9\u4E00-\u9FA5]{0,60}$", str);
    }

    /**
     * 编辑文本：字母、数字、汉字、空格和 + - _ . ( )，不含其他特殊字符
     */
    public static boolean StringEditRegExp(String str) {
        // The * quantifier also accepts an empty string, and there is no length limit.
        return matches("^[a-zA-Z0-9\u4E00-\u9FA5 +\\-_.()]*$", str);
    }
}
