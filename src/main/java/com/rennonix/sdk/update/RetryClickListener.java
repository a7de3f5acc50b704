/*
 * Button handler that asks UpdateManager to check the network and then download the ApkInfo;
 * subclasses reuse both fields.
 */
package com.rennonix.sdk.update;

import android.view.View;

/**
 * 下载按钮：检查网络后开始下载
 */
class RetryClickListener implements View.OnClickListener {

	final UpdateManager manager;
	final ApkInfo apkInfo;

	RetryClickListener(UpdateManager manager, ApkInfo apkInfo) {
		this.manager = manager;
		this.apkInfo = apkInfo;
	}

	@Override
	public void onClick(View view) {
		manager.checkNetworkAndDownload(apkInfo);
	}
}
