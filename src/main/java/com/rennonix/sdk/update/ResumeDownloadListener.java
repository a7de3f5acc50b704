/*
 * Unlike its parent, this button calls startDownload directly, without the network check.
 */
package com.rennonix.sdk.update;

import android.view.View;

/**
 * 下载中的按钮：重新连接，从临时文件续传
 */
class ResumeDownloadListener extends RetryClickListener {

	ResumeDownloadListener(UpdateManager manager, ApkInfo apkInfo) {
		super(manager, apkInfo);
	}

	@Override
	public void onClick(View view) {
		manager.startDownload(apkInfo);
	}
}
