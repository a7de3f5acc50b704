/*
 * Gates SDK logging on marker files. At class load it checks the external directory for files
 * named with the SDK suffix plus .debug and .info, and those flags stay fixed for the life of the
 * process. The debug flag controls logInfo, logDebug and logError, which prefix each message line
 * with "sdk: "; the info flag controls the device-info alert or toast.
 */
package com.rennonix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.info.ClientInfoStore;

import java.io.File;

public class Logger {
	private static boolean debugOn;
	private static boolean infoOn;
	private static boolean debugEnabled;
	private static boolean infoEnabled;

	static {
		// When storage is not mounted or a lookup throws, both flags stay false, so logging is off
		// by default.
		try {
			if (ClientInfoStore.getStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 外部存储中存在 .debug / .info 标记文件时打开对应开关
				debugEnabled = new File(ClientInfoStore.getExternalDir().getAbsolutePath() + File.separator + SdkConfig.sdkSuffix + ".debug").exists();
				infoEnabled = new File(ClientInfoStore.getExternalDir().getAbsolutePath() + File.separator + SdkConfig.sdkSuffix + ".info").exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		debugOn = debugEnabled;
		infoOn = infoEnabled;
	}

	public static void logDeviceInfo(Context context) {
		if (!infoEnabled) {
			return;
		}

		ClientInfoStore clientInfo = ClientInfoStore.getInstance(context);
		String infoTag = clientInfo.dialogTitle + "";
		String infoStr = "user_sdk_version: " + ClientInfoStore.getUserSdkVersion();
		infoStr += "\nbase_version: 1.0.2";
		infoStr += "\nclient_id: " + clientInfo.clientId;
		infoStr += "\nserver_id: " + clientInfo.serverId;
		infoStr += "\nchannel_id: " + clientInfo.channelId;
		infoStr += "\nchannelIdRaw: " + clientInfo.channelIdRaw;
		infoStr += "\nnet_type: " + clientInfo.netType;
		infoStr += "\nmno: " + clientInfo.mno;
		infoStr += "\ndid: " + clientInfo.deviceId;
		infoStr += "\npkg: " + context.getPackageName();
		infoStr += "\ndevice: " + clientInfo.deviceName;
		infoStr += "\nscreen: " + clientInfo.screen;
		infoStr += "\napp_version: " + clientInfo.appVersion;
		infoStr += "\nos_version: " + clientInfo.osVersion;

		// An Activity can host a dialog; any other context falls back to a short toast with the
		// same text.
		if (context instanceof Activity) {
			UiUtils.showAlert(context, infoTag, infoStr);
		} else {
			UiUtils.showShortToast(context, infoStr);
		}
	}

	public static void logDebug(String msg) {
		logInfo("sdk", msg);
	}

	public static void logInfo(String tag, String msg) {
		if (debugOn) {
			tag += "";
			// Concatenation turns a null message into "null". The replace then prefixes every
			// continuation line, so "a\nb" is logged as "sdk: a\nsdk: b".
			msg = "" + msg;
			msg = msg.replace("\n", "\nsdk: ");
			Log.i(tag, "sdk: " + msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (debugOn) {
			msg = "" + msg;
			msg = msg.replace("\n", "\nsdk: ");
			Log.e("sdk: " + tag, "sdk: " + msg);
		}
	}
}
