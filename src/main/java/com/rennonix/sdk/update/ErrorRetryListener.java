/*
 * Retry button after a download error, with the parent's check of the network before downloading.
 */
package com.rennonix.sdk.update;

/**
 * 下载出错后的重试按钮
 */
class ErrorRetryListener extends RetryClickListener {

	ErrorRetryListener(UpdateManager manager, ApkInfo apkInfo) {
		super(manager, apkInfo);
	}
}
