/*
 * A click only passes the ApkInfo it was built with to UpdateManager.showCancelConfirmDialog.
 */
package com.rennonix.sdk.update;

import android.view.View;

/**
 * 取消按钮：暂停下载并询问是否退出更新
 */
class CancelClickListener implements View.OnClickListener {

	final UpdateManager manager;
	final ApkInfo apkInfo;

	CancelClickListener(UpdateManager manager, ApkInfo apkInfo) {
		this.manager = manager;
		this.apkInfo = apkInfo;
	}

	@Override
	public void onClick(View view) {
		manager.showCancelConfirmDialog(apkInfo);
	}
}
