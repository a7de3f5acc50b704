/*
 * When the update dialog closes, cancels the download and sets the manager idle.
 */
package com.rennonix.sdk.update;

import android.content.DialogInterface;

/**
 * 更新对话框关闭：停止下载，本次更新结束（新一次检查已开始时不动）
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

	final UpdateManager manager;
	final ApkInfo apkInfo;

	DialogDismissListener(UpdateManager manager, ApkInfo apkInfo) {
		this.manager = manager;
		this.apkInfo = apkInfo;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reference check: once a newer check has replaced the manager's ApkInfo, a late dismiss
		// of an old dialog changes nothing.
		if (manager.apkInfo == apkInfo) {
			manager.cancelDownload();
			manager.state = UpdateManager.STATE_IDLE;
		}
	}
}
