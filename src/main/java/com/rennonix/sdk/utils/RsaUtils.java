/*
 * RSA helpers working from Base64 X.509 public keys. encryptRsa encrypts UTF-8 text with PKCS#1
 * padding and returns Base64, turning every failure into null. decryptRsa decodes the key through
 * decodePublicKey and runs the cipher in decrypt mode, letting failures propagate. Both directions
 * build the key with the same X509EncodedKeySpec and KeyFactory steps.
 */
package com.rennonix.sdk.utils;

import android.util.Base64;

import com.rennonix.sdk.AppCredentials;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

	public static String keyData = "YOUR_RSA_PRIVATE_KEY";
	/**
	 * Reads the credential string once at class initialisation; later changes to that field are
	 * not seen here.
	 */
	public static String keyValue = AppCredentials.rsaPublicKey;

	/**
	 * 用公钥RSA加密字符串，返回Base64编码的结果
	 */
	public static String encryptRsa(String srcString, String key) {
		try {
			// 得到公钥
			PublicKey publicKey = buildPublicKey("RSA", key);
			// 获取Cipher实例
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// PKCS#1 padding limits plaintext to the key length in bytes minus 11, e.g. 117 bytes
			// for a 1024-bit key. Longer input throws and the method returns null.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// 开始加密
			byte[] resultBytes = cipher.doFinal(srcString.getBytes("UTF-8"));
			// Base64.DEFAULT inserts line breaks into longer output, so the returned text can
			// contain newlines.
			return new String(Base64.encode(resultBytes, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RSAPublicKey decodePublicKey(String pubKeyText) {
		try {
			byte[] buffer = Base64.decode(pubKeyText, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return (RSAPublicKey)keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decryptRsa(String encryptedString, String key) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		RSAPublicKey publicKey = decodePublicKey(key);
		if (publicKey == null) {
			// A null key from decodePublicKey, which has already printed the cause, surfaces as an
			// unchecked NullPointerException outside the declared list.
			throw new NullPointerException("decrypt PublicKey is null !");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);// 开始解密
		byte[] resultBytes = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));// 解密字符
		// Bytes are decoded with the platform default charset, whereas encryptRsa encodes with
		// UTF-8.
		return new String(resultBytes);
	}

	private static PublicKey buildPublicKey(String algorithm, String key) throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		// 解码Base64密钥
		byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
		// 构造X509公钥规范
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		// 实例化密钥工厂
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		// 获得公钥对象
		return keyFactory.generatePublic(keySpec);
	}
}
