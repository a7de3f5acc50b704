/*
 * Confirming starts the download, the negative button does nothing, and cancelling the prompt runs
 * the network check again for the same ApkInfo.
 */
package com.rennonix.sdk.update;

import android.content.Context;

/**
 * 移动网络下确认后才下载
 */
class NetworkConfirmDialog extends UpdateDialog {
	final UpdateManager manager;
	final ApkInfo apkInfo;

	NetworkConfirmDialog(UpdateManager manager, Context ctx, ApkInfo apkInfo) {
		super(ctx);
		this.manager = manager;
		this.apkInfo = apkInfo;
	}

	@Override
	public void onConfirm() {
		manager.startDownload(apkInfo);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onRetry() {
		manager.checkNetworkAndDownload(apkInfo);
	}
}
