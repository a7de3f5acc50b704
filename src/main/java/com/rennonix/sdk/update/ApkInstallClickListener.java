/*
 * Installs the downloaded APK on a tap when its expected size is unknown (zero or less) or equals
 * the file's length. On a mismatch it deletes the APK and temp files, shows an error status and
 * returns the dialog to state 2 so the user can download again.
 */
package com.rennonix.sdk.update;

import android.view.View;

import java.io.File;

/**
 * 安装View监听事件
 *
 */
class ApkInstallClickListener implements View.OnClickListener {

	final UpdateManager manager;
	final ApkInfo apkInfo;
	
	ApkInstallClickListener(UpdateManager manager, ApkInfo apkInfo){
		this.manager = manager;
		this.apkInfo = apkInfo;
	}
	@Override
	public void onClick(View view) {
		// 如果安装包的大小和已下载大小一致才安装
		if (apkInfo.fileSize <= 0) {
			UpdateUtils.installApk(manager.context, apkInfo);
			return;
		}
		File file = new File(UpdateUtils.getApkFilePath(apkInfo));
		if (file.length() == apkInfo.fileSize) {
			UpdateUtils.installApk(manager.context, apkInfo);
		} else {
			// 如果校验结果无效，删除文件并设置下载按钮
			manager.deleteApkFiles(apkInfo, manager.dialog);

			manager.dialog.statusText.setTextColor(0xFFFF1111);
			manager.dialog.statusText.setText("(校验出错，请重新下载)");
			manager.updateDialogState(apkInfo, 2);
		}
	}

}
