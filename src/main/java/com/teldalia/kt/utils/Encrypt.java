/*
 * Reversible scrambling of a password into text. Each UTF-8 byte is XOR-ed with the key byte at
 * the same index modulo the key length, and the result is carried as Base64. Both directions share
 * the xor helper.
 */
package com.teldalia.kt.utils;

import android.text.TextUtils;

/**
 * Stored form of a password when DES is not available: the UTF-8 bytes XOR-ed with a fixed key,
 * then Base64 (no wrap). decryptPwd reverses encryptPwd.
 */
public class Encrypt {

    private static final byte[] KEY = {0x3A, 0x03, 0x62, 0x6B, 0x47, 0x1B, 0x3F, 0x39};

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // XOR undoes itself, so applying xor twice returns the input. Byte index 8 wraps
            // around to key index 0.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encryptPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            return android.util.Base64.encodeToString(xor(pwd.getBytes("utf-8")), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure returns "", the same as empty input, so a caller cannot tell the two
            // apart.
            return "";
        }
    }

    public static String decryptPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            return new String(xor(android.util.Base64.decode(pwd, android.util.Base64.NO_WRAP)), "utf-8");
        } catch (Exception e) {
            // Malformed Base64 makes decode throw IllegalArgumentException, which ends here as "".
            return "";
        }
    }
}
