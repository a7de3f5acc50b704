/*
 * Encodes a string's UTF-8 bytes as Base64 without line breaks, giving null for null input or any
 * failure.
 */
package com.rennonix.sdk.utils;

import android.util.Base64;

public class Base64Utils {
	/** UTF-8 文本的 Base64（不换行），null 得到 null */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
