/*
 * Positive button of the clear prompt: through the UpdateManager singleton it deletes the package
 * files of the long-pressed ApkInfo, sets progress to 0 of 0 and redraws the dialog in state 2.
 */
package com.rennonix.sdk.update;

import android.content.DialogInterface;

/**
 * 确认清除已下载的更新：删除更新包与临时文件，回到未下载状态
 */
class ClearConfirmListener implements DialogInterface.OnClickListener {

	final UpdateManager.LongClickListener listener;

	ClearConfirmListener(UpdateManager.LongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UpdateManager manager = UpdateManager.getInstance();
		manager.deleteApkFiles(listener.apkInfo, manager.dialog);
		manager.updateProgress(0, 0);
		manager.updateDialogState(listener.apkInfo, 2);
	}
}
