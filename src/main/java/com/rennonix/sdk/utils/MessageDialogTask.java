/*
 * Runnable that builds a dialog through UiUtils.createDialogBuilder with the message and one OK
 * button that closes it. Showing a dialog needs the main thread, so it is meant for posting there.
 */
package com.rennonix.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 显示只有确定按钮的消息弹窗
 */
class MessageDialogTask implements Runnable {
	final Context context;
	final String message;

	MessageDialogTask(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = UiUtils.createDialogBuilder(context);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new OkClickListener());
		builder.show();
	}
}
