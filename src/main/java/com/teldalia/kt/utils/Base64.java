/*
 * Wraps the platform Base64 encoder so that long input comes out as fixed-width lines, each
 * followed by a caller-chosen separator.
 */
package com.teldalia.kt.utils;

/**
 * Base64 编码，按行输出
 */
public class Base64 {

    /**
     * Encodes iLen bytes of in from iOff into lines of lineLen characters (rounded down to a
     * multiple of 4), each followed by lineSeparator.
     */
    public static String encodeLines(byte[] in, int iOff, int iLen, int lineLen, String lineSeparator) {
        // Every 3 input bytes become 4 characters, so lineLen 76 and lineLen 77 both take 57 bytes
        // per line. A lineLen below 2 gives 0 and is rejected.
        int blockLen = (lineLen * 3) / 4;
        if (blockLen <= 0) {
            throw new IllegalArgumentException();
        }
        StringBuilder buf = new StringBuilder();
        int ip = 0;
        while (ip < iLen) {
            // Only the last chunk can be shorter; the encoder pads it with '=' and it still gets a
            // separator. Empty input yields "".
            int l = Math.min(iLen - ip, blockLen);
            buf.append(android.util.Base64.encodeToString(in, iOff + ip, l, android.util.Base64.NO_WRAP));
            buf.append(lineSeparator);
            ip += l;
        }
        return buf.toString();
    }
}
