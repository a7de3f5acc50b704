/*
 * Static helpers for MD5 hex digests, Base64, AES with a key derived from the MD5 of a key string,
 * and random digit strings. hash also names the update packages in UpdateUtils; encrypt and
 * decrypt share secret, so the same key string round-trips.
 */
package com.rennonix.sdk.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要、编码与本地数据加解密
 */
public class QueryStringUtils {
	private static final Random random = new Random();

	/** md5，小写十六进制 */
	public static String hash(String text) {
		try {
			// String.valueOf turns null into "null", so hash(null) equals hash("null").
			byte[] bytes = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask stops negative bytes from sign-extending and %02x keeps leading zeros,
				// giving 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Failures become unchecked, as callers have nothing to handle.
			throw new IllegalStateException(e);
		}
	}

	/** md5，大写十六进制 */
	public static String digest(String text) {
		return hash(text).toUpperCase();
	}

	public static byte[] encode(byte[] data) {
		// Returns ASCII bytes, not a String.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/** AES 加密，密钥取 key 的 md5；结果为 URL 安全的 Base64 */
	public static String encrypt(String plain, String key) {
		try {
			// Encrypt and decrypt must name the same transformation, or decryption fails and
			// returns null.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secret(key));
			// URL_SAFE uses - and _ in place of + and /, so the result fits a query string; null
			// plain text fails and returns null.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** encrypt 的逆运算，失败时返回 null */
	public static String decrypt(String value, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret(key));
			// A wrong key, damaged text or bad padding throws and becomes null.
			return new String(cipher.doFinal(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** length 位随机数字串 */
	public static String numberToken(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each digit is 0 to 9; a length of 0 or below gives "".
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static SecretKeySpec secret(String key) throws Exception {
		// The 16-byte MD5 makes an AES-128 key from a key string of any length.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8")), "AES");
	}
}
