/*
 * String and number helpers: an MD5 hex digest, six-character uppercase prefixes, a four-character
 * suffix, and a power formula over an int rssi.
 */
package com.teldalia.kt.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BleUtils {

	public static String EncoderByMd5(String str) {
		MessageDigest messageDigest;
		try {
			// On NoSuchAlgorithmException the input is returned unchanged, and getBytes uses the
			// platform default charset.
			messageDigest = MessageDigest.getInstance("md5");
			messageDigest.update(str.getBytes());
			return bytes2Hex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	private static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// & 0xFF maps a signed byte to 0–255 and single digits get a leading 0. So -1 gives
			// "ff", 10 gives "0a", and a 16-byte digest yields 32 lowercase characters.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	public static String getUartName(String imei) {
		// The string needs at least six characters, or substring throws.
		return imei.substring(0, 6).toUpperCase();
	}

	public static String getUartNameOfMD5(String mac) {
		return EncoderByMd5(mac).substring(0, 6).toUpperCase();
	}

	public static String getYZM(String mac) {
		return mac.substring(mac.length() - 4);
	}

	public static double getRssiMeter(int rssi) {
		// Example: rssi -49.53 gives x1 0 and result 1, and rssi -90 gives about 9.87.
		double x1 = (49.53 + rssi) / 40.7;
		return Math.pow(10, -1 * x1);
	}

}
