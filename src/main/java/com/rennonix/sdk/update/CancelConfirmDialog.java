/*
 * Prompt shown when the user leaves the update; its outcomes act on the UpdateManager, and
 * apkDownloaded decides whether the package already on disk is installed instead of downloading.
 */
package com.rennonix.sdk.update;

import android.content.Context;

class CancelConfirmDialog extends UpdateDialog {
	final UpdateManager manager;
	final boolean apkDownloaded;
	final ApkInfo apkInfo;
	final int state;
	
	CancelConfirmDialog(UpdateManager manager, Context ctx, boolean apkDownloaded, ApkInfo apkInfo, int state){
		super(ctx);
		this.manager = manager;
		this.apkDownloaded = apkDownloaded;
		this.apkInfo = apkInfo;
		this.state = state;
	}
	
	@Override
	public void onConfirm() {
		if (apkDownloaded) {
			// 已存在更新包，直接安装
			UpdateUtils.installApk(manager.context, apkInfo);
			return;
		}
		
		// A manager already back to idle, e.g. after its dialog closed, means nothing is
		// restarted.
		if (manager.state == UpdateManager.STATE_IDLE) {
			return;
		}
		
		// Compares the state captured when the prompt was built, not the manager's current one.
		if (state == UpdateManager.STATE_DOWNLOADING) {
			manager.startDownload(apkInfo);
		}
	}

	@Override
	public void onCancel() {
		manager.dismissDialog();
		// The listener may be null, so the callback is optional.
		if (manager.listener != null) {
			manager.listener.onCancel();
		}

	}

	@Override
	public void onRetry() {
		if (apkDownloaded) {
			// 如果apk文件存在，直接安装
			UpdateUtils.installApk(manager.context, apkInfo);
		} else {
			manager.checkNetworkAndDownload(apkInfo);
		}
	}

}
