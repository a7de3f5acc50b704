/*
 * Reads and writes channel data in one SharedPreferences file named by SdkConfig.spFileChannel.
 * Two channel ids are kept. saveChannel stores each valid new value under the raw key but sets the
 * main id only when none is stored yet, so the first channel seen sticks. The string getters turn
 * a blank or literal "null" value into an empty string, and every write uses apply, which commits
 * to disk asynchronously.
 */
package com.rennonix.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * 渠道参数
 */
public class ChannelPrefs {

	/**
	 * 保存渠道id
	 * 1）获取旧渠道，若为空，说明还未写入过，此时直接以新渠道代替旧渠道；若不为空，则不更新旧渠道；
	 * 2）更新新渠道；
	 * @param channelId CHANNEL_ID
	 */
	public static void saveChannel(Context cx, String channelId) {
		if (cx != null) {
			// Empty input and the text "null" in any letter case are ignored, which leaves both
			// stored ids unchanged.
			if (!TextUtils.isEmpty(channelId) && !"null".equalsIgnoreCase(channelId)) {
				saveRawChannelId(cx,channelId);
				// Example: a first call with "A" stores A under both keys; a later call with "B"
				// sets the raw id to B and keeps the main id at A.
				if (TextUtils.isEmpty(getChannelId(cx))) {
					saveChannelId(cx,channelId);
				}
			}
		}
	}

	//旧渠道
	public static String getChannelId(Context cx) {
		String channelId = cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).getString(
				SdkConfig.spKeyChannelId, "");
		// Whitespace-only or "null" values give ""; any other stored string is returned untrimmed.
		if (channelId.trim().length() > 0) {
			if (!channelId.equalsIgnoreCase("null")) {
				return channelId;
			}
		}
		return "";
	}

	/**
	 * Overwrites the main channel id directly, without the first-value check that saveChannel
	 * applies.
	 */
	public static void saveChannelId(Context cx, String channelId) {
		cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).edit().putString(SdkConfig.spKeyChannelId, channelId)
				.apply();
	}

	//新渠道
	private static void saveRawChannelId(Context cx,String channelId){
		cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).edit().putString(SdkConfig.spKeyChannelIdRaw, channelId)
				.apply();
	}

	public static String getChannelInfo(Context cx) {
		String data = cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).getString(
				SdkConfig.spKeyChannelInfo, "");
		if (data.trim().length() > 0) {
			if (!data.equalsIgnoreCase("null")) {
				return data;
			}
		}
		return "";
	}

	public static void saveChannelInfo(Context cx, String data) {
		cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).edit().putString(SdkConfig.spKeyChannelInfo, data)
				.apply();
	}

	/**
	 * Returns -1 when no modify time has been saved.
	 */
	public static long getModifyTime(Context cx) {
		return cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).getLong(
				SdkConfig.spKeyModifyTime, -1L);
	}

	public static void saveModifyTime(Context cx, long modifyTime) {
		cx.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).edit().putLong(SdkConfig.spKeyModifyTime, modifyTime)
				.apply();
	}
}
