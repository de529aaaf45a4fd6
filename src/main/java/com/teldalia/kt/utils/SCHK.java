/*
 * Triple-DES helpers (DESede, ECB mode, PKCS5 padding) that encrypt and decrypt bytes or UTF-8
 * strings under a key the caller supplies, and that create new keys. getEncCode and getDesCode
 * wrap the key bytes directly in a SecretKeySpec, while encryptMode and decryptMode build the key
 * through DESedeKeySpec and SecretKeyFactory. Every method catches its own exceptions and returns
 * null or "", so callers must check the result.
 */
package com.teldalia.kt.utils;

import com.teldalia.kt.network.MD5Util;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SCHK {
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    /**
     * Holds the last key made by getKeyStr or getKeyByte; each call to either method overwrites
     * all three fields.
     */
    private static Key key;
    private static byte[] bytkey;
    private static String strKey;

    public SCHK() {
    }

    /**
     * The key is mk.getBytes() in the default charset, while the message is encoded as UTF-8. A
     * null input or any failure returns null.
     */
    public static byte[] getEncString(String Msg, String mk) {
        try {
            byte[] pwdByte;
            byte[] plainText = Msg.getBytes("utf-8");

            // DESede encryption
            pwdByte = mk.getBytes();
            byte[] desCode = encryptMode(pwdByte, plainText);

            return desCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The UTF-8 bytes of destr are used directly as the ciphertext. A null destr throws before the
     * try. When decryption fails, new String throws on the null result and the catch returns "".
     */
    public static String getDesString(String destr, String szSrc) {
        if (destr.equals("")) {
            return "";
        }

        try {
            byte[] bMsg = destr.getBytes("utf-8");
            byte[] desCode = SCHK.getDesCode(bMsg, szSrc);
            return new String(desCode, "UTF8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * The UTF-8 key bytes must have a length that DESede accepts; otherwise init throws and null
     * is returned. PKCS5 always pads to the next multiple of 8, so 5 bytes give 8 and 8 bytes give
     * 16.
     */
    public static byte[] getEncCode(byte[] plainText, String szSrc) {
        byte[] pwdByte;
        byte[] retByte = null;

        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            pwdByte = szSrc.getBytes("utf-8");
            SecretKeySpec key = new SecretKeySpec(pwdByte, "DESede");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            retByte = cipher.doFinal(plainText);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return retByte;
    }

    public static byte[] getDesCode(byte[] cipherText, String szSrc) {
        byte[] pwdByte;
        byte[] retByte = null;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            pwdByte = szSrc.getBytes("utf-8");
            SecretKeySpec key = new SecretKeySpec(pwdByte, "DESede");
            cipher.init(Cipher.DECRYPT_MODE, key);
            retByte = cipher.doFinal(cipherText);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return retByte;
    }

    /*
     * 加密方法{desede}
     */
    public static byte[] encryptMode(byte[] keybyte, byte[] src) {
        try {
            // 生成密钥
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            DESedeKeySpec spec = new DESedeKeySpec(keybyte);
            SecretKeyFactory sf = SecretKeyFactory.getInstance("DESede");
            Key deskey = sf.generateSecret(spec);
            // 加密
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (java.lang.Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /*
     * 解密函数
     */

    public static byte[] decryptMode(byte[] keybyte, byte[] src) {
        try {
            // 生成密钥
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            DESedeKeySpec spec = new DESedeKeySpec(keybyte);
            SecretKeyFactory sf = SecretKeyFactory.getInstance("DESede");
            Key deskey = sf.generateSecret(spec);

            // 解密
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (java.lang.Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    /**
     * If generation throws, the fields keep their old values, so this may return an earlier key or
     * null.
     */
    public static String getKeyStr() {

        try {
            KeyGenerator keygen = KeyGenerator.getInstance("DESede");
            keygen.init(128);
            key = keygen.generateKey();

            bytkey = key.getEncoded();
            strKey = Base64.encodeLines(bytkey, 0, bytkey.length, 24,
                    "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strKey;
    }

    /**
     * The digit string is appended only when the digest is shorter than 24 characters, so
     * substring cannot throw. For example, a 20-character digest becomes 44 characters and its
     * first 24 are kept.
     */
    public static String getKeyString() {
        // 24-character key taken from the hex digest of a random value
        String key = MD5Util.MD5Encode(String.valueOf(new SecureRandom().nextLong()), "utf-8");
        if (key.length() < 24) {
            key += "123456789012345678901234";
        }
        return key.substring(0, 24);
    }

    /**
     * Follows the same steps as getKeyStr but returns the raw bytes.
     */
    public static byte[] getKeyByte() {

        try {
            KeyGenerator keygen = KeyGenerator.getInstance("DESede");
            keygen.init(128);
            key = keygen.generateKey();

            bytkey = key.getEncoded();
            strKey = Base64.encodeLines(bytkey, 0, bytkey.length, 24,
                    "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytkey;
    }

}
