/*
 * Encrypts text with DES and renders the ciphertext as uppercase hex. A single Cipher is created
 * at class load and shared by every call, which is why encryptBytes is synchronized: init and
 * doFinal on it must not interleave between threads. The string wrappers print the stack trace and
 * return null when any step throws, including when the Cipher could not be created.
 */
package com.velnetor.rylib.common.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密工具类
 */
public final class DesUtil {
	private static Cipher cipher = null;

	static {
		try {
			cipher = Cipher.getInstance("DES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 1 is Cipher.ENCRYPT_MODE. DESKeySpec needs at least eight key bytes and uses the first
	 * eight.
	 */
	public static synchronized byte[] encryptBytes(byte src[], byte key[])
			throws Exception {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		cipher.init(1, securekey, sr);
		return cipher.doFinal(src);
	}

	/**
	 * Uses the platform default charset for src, while encryptWithKey uses UTF-8 for both
	 * arguments.
	 */
	public static String encrypt(String src) {
		String miStr = null;
		try {
			byte enBytes[] = DesUtil.encryptBytes(
					src.getBytes(), "".getBytes());
			miStr = DesUtil.toHex(enBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return miStr;
	}

	public static String encryptWithKey(String src, String key) {
		String miStr = null;
		try {
			byte enBytes[] = DesUtil.encryptBytes(src.getBytes("UTF-8"),
					key.getBytes("UTF-8"));
			miStr = DesUtil.toHex(enBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return miStr;
	}

	/**
	 * Each byte becomes two hex digits, with a leading zero for a single digit, so 0x0A gives 0A
	 * and the output is twice as long as the input.
	 */
	public static String toHex(byte input[]) {
		String dst = "";
		for (int i = 0; i < input.length; i++) {
			String hex = Integer.toHexString(input[i] & 0xff);
			if (hex.length() == 1)
				dst += "0" + hex;
			else
				dst += hex;
		}
		return dst.toUpperCase();
	}
}
