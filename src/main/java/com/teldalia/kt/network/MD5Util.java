/*
 * Turns a string into the hex form of its MD5 digest, encoding the string with a chosen charset
 * and writing each digest byte as two lower-case hex characters.
 */
package com.teldalia.kt.network;

import java.security.MessageDigest;

public class MD5Util {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // The shift sign-extends negative bytes and the mask keeps only the four bits wanted:
            // byte 0xA5 (-91) gives high nibble 0xA and low nibble 0x5, written "a5".
            sb.append(HEX_DIGITS[(b[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * MD5 of the string's bytes in the given charset (platform default when null or empty), as 32
     * lower-case hex characters.
     */
    public static String MD5Encode(String origin, String charsetname) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charsetname == null || "".equals(charsetname)) {
                resultString = byteArrayToHexString(md.digest(origin.getBytes()));
            } else {
                resultString = byteArrayToHexString(md.digest(origin.getBytes(charsetname)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any exception was caught, such as an unknown charset name or a null origin.
        return resultString;
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 hex characters.
     */
    public static String toMD5(String str) {
        return MD5Encode(str, "utf-8");
    }
}
