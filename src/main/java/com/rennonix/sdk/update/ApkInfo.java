/*
 * Holds one update description from the server's JSON reply and compares it with the installed
 * app: parse fills the fields, isValid checks what a download needs, and hasNewVersion decides
 * whether an update is offered.
 */
package com.rennonix.sdk.update;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息：服务端返回的新版本与已安装包的比较
 */
class ApkInfo {
	int versionCode = 0;
	String versionName = "";
	String content = "";
	String downloadUrl = "";
	String md5 = "";
	boolean forceUpdate = false;
	// 由下载地址的 HEAD 请求得到
	int fileSize = 0;
	// 已安装包的 md5
	String sourceMd5 = "";

	/**
	 * 解析版本信息，code 不为 300 或数据有误时返回 null
	 */
	static ApkInfo parse(String data, String sourcePath, String sourceMd5) {
		try {
			JSONObject json = new JSONObject(data);
			// optInt gives 0 for a missing code, so a reply without "code" is rejected like any
			// code other than 300.
			if (json.optInt("code") != 300) {
				return null;
			}
			JSONObject result = json.getJSONObject("result");
			ApkInfo info = new ApkInfo();
			info.versionCode = result.optInt("version_code");
			info.versionName = result.optString("version_name");
			info.content = result.optString("content");
			info.downloadUrl = result.optString("download_url");
			info.md5 = result.optString("md5");
			// Only the value 1 marks a forced update; 0, 2 or a missing field do not.
			info.forceUpdate = result.optInt("force_update") == 1;
			info.sourceMd5 = sourceMd5;
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	boolean isValid() {
		// A reply without version_code (read as 0) or with an empty download_url is not valid.
		return versionCode > 0 && !TextUtils.isEmpty(downloadUrl);
	}

	/**
	 * 版本号高于已安装的版本，且不是已安装的同一个包
	 */
	boolean hasNewVersion(Context context) {
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Installed 10 and server 11 gives true when the server md5 is empty or differs from
			// the installed package's md5, ignoring case; a matching md5 gives false.
			return versionCode > installed && (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(sourceMd5));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure of the lookup counts as no update.
			return false;
		}
	}
}
