/*
 * Turns the download library's callbacks into UpdateHandler messages for the update UI, and on
 * success moves the finished temp file to the package path from UpdateUtils.getApkFilePath.
 */
package com.rennonix.sdk.update;

import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;
import com.rennonix.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载进度与结果转成 UpdateHandler 的消息；下载完的临时文件改名为更新包
 */
class DownloadCallback extends RequestCallBack<File> {
	final UpdateManager manager;
	final ApkInfo apkInfo;

	DownloadCallback(UpdateManager manager, ApkInfo apkInfo) {
		this.manager = manager;
		this.apkInfo = apkInfo;
	}

	@Override
	public void onStart() {
		manager.handler.sendEmptyMessage(UpdateHandler.MESSAGE_STATUS_DOWNLOADING);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// arg1 carries bytes received and arg2 the total, both narrowed to int.
		manager.handler.obtainMessage(UpdateHandler.MESSAGE_UPDATE_PROGRESS, (int) current, (int) total).sendToTarget();
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// The file is renamed before the success message, so the handler can find it at the
		// package path.
		responseInfo.result.renameTo(new File(UpdateUtils.getApkFilePath(apkInfo)));
		manager.handler.sendEmptyMessage(UpdateHandler.MESSAGE_STATUS_DOWNLOAD_SUCC);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The error text travels as the message object.
		manager.handler.obtainMessage(UpdateHandler.MESSAGE_STATUS_ERROR, msg).sendToTarget();
	}
}
