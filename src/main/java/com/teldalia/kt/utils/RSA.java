/*
 * Encrypts text of any length under an RSA public key that is built from decimal strings.
 */
package com.teldalia.kt.utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with a public key given as decimal modulus and exponent. The UTF-8 text is
 * cut into blocks of (key bytes - 11); the cipher blocks are concatenated.
 */
public class RSA {

    public static byte[] encrypt(String data, String modulus, String exponent) throws Exception {
        // BigInteger parses both values as base 10; non-numeric input throws a
        // NumberFormatException out of encrypt.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Rounds bits up to whole bytes. A 1024-bit modulus gives 128, so each block holds up to
        // 117 plaintext bytes and produces 128 cipher bytes.
        int keyLen = (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
        int blockLen = keyLen - 11;
        byte[] plain = data.getBytes("utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: 300 bytes with 117-byte blocks are encrypted as 117, 117 and 66 bytes, giving
        // 384 output bytes; empty data gives an empty array.
        for (int off = 0; off < plain.length; off += blockLen) {
            out.write(cipher.doFinal(plain, off, Math.min(blockLen, plain.length - off)));
        }
        return out.toByteArray();
    }
}
