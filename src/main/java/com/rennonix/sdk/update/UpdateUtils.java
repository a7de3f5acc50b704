/*
 * Helpers for update texts, for where update packages are kept, and for handing a package to the
 * system installer. Package and temp paths both derive from the download URL, so a repeated
 * download of one URL reuses the same files.
 */
package com.rennonix.sdk.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.rennonix.sdk.utils.QueryStringUtils;

import java.io.File;
import java.util.Locale;

/**
 * 更新用的文字格式、更新包路径与安装
 */
class UpdateUtils {

	/** 大小，如 512B、1.5KB、2.35MB */
	static String formatSize(int size) {
		// Base 1024 with bounds checked in order, e.g. 1023 gives "1023B", 1536 gives "1.5KB" and
		// 2464154 gives "2.35MB".
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			// Locale.US keeps the decimal point a dot in every locale.
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		}
		return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
	}

	/** 剩余时间，参数为毫秒，如 剩余 01:05、剩余 1:02:03 */
	static String formatRemainingTime(int millis) {
		// Integer division drops parts of a second, e.g. 65999 ms gives "剩余 01:05"; 3723000 ms
		// reaches the hour branch and gives "剩余 1:02:03".
		int seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "剩余 %d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "剩余 %02d:%02d", seconds / 60, seconds % 60);
	}

	/** 更新包目录，UpdateFileProvider 也从这里读 */
	static File getUpdateDir(Context context) {
		File dir = context.getExternalFilesDir("update");
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead.
		return dir != null ? dir : new File(context.getFilesDir(), "update");
	}

	/** 更新包以下载地址的 md5 命名 */
	static String getApkFilePath(ApkInfo info) {
		// Needs an UpdateManager instance with its context set, as no context is passed in.
		File dir = getUpdateDir(UpdateManager.getInstance().context);
		return new File(dir, QueryStringUtils.hash(info.downloadUrl) + ".apk").getPath();
	}

	static String getTempFilePath(ApkInfo info) {
		// The download goes to this name first and is renamed to the package path once finished.
		return getApkFilePath(info) + ".tmp";
	}

	/** 交给系统安装器；7.0 起只能给出 content:// */
	static void installApk(Context context, ApkInfo info) {
		File file = new File(getApkFilePath(info));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = Uri.parse("content://" + context.getPackageName() + UpdateFileProvider.AUTHORITY_SUFFIX + "/" + file.getName());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
