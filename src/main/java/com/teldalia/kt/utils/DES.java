/*
 * Converts strings to and from hex text with DES, keyed by the UTF-8 bytes of the key argument.
 * crypt picks the direction from the operation string, and the private hex helpers carry the
 * cipher bytes as text. Empty or null input returns "" without touching the cipher.
 */
package com.teldalia.kt.utils;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5) for the account values kept in preferences. As the callers use it, "DECODE"
 * turns a clear value into its stored form (upper-case hex) and "ENCODE" turns the stored form
 * back into the clear value. A failing cipher is thrown as an Error; callers then fall back to
 * Encrypt.
 */
public class DES {

    private static final String CODE_KEY = "k7t2w9q4";

    public static String getCodeKey() {
        return CODE_KEY;
    }

    public String crypt(String text, String operation, String key) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // DESKeySpec needs at least 8 key bytes and uses the first 8. A shorter key fails here
            // and ends up as an Error.
            SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes("utf-8")));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // Any operation other than "DECODE", null included, takes the decrypt branch.
            if ("DECODE".equals(operation)) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // PKCS5 pads to 8-byte blocks, so a 5-byte value yields 8 bytes, which is 16 hex
                // characters.
                return toHex(cipher.doFinal(text.getBytes("utf-8")));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                // The input must be even-length hex covering whole 8-byte blocks; otherwise
                // fromHex or doFinal throws, and the Error below is raised.
                return new String(cipher.doFinal(fromHex(text)), "utf-8");
            }
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF prints a negative byte such as -1 as FF rather than the
            // sign-extended FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Radix 16 accepts either case, so both "ff" and "FF" decode to byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
