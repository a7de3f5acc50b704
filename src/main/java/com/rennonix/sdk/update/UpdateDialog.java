/*
 * Wraps an AlertDialog.Builder and maps its events onto three hooks: positive button to onConfirm,
 * negative button to onCancel, and cancelling the dialog to onRetry. Callers set content and
 * cancelability, then call show.
 */
package com.rennonix.sdk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认框：确定 onConfirm，取消 onCancel，返回键关闭 onRetry；空的标题和按钮文字用默认的
 */
abstract class UpdateDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final AlertDialog.Builder builder;

	UpdateDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		// Registered once here, so each dialog built from this builder reports cancelling.
		builder.setOnCancelListener(this);
	}

	void setContent(String title, String message, String confirmText, String cancelText) {
		// A null or empty title or button text falls back to the built-in default.
		builder.setTitle(TextUtils.isEmpty(title) ? "提示" : title);
		builder.setMessage(message);
		builder.setPositiveButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText, this);
		builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, this);
	}

	void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	void show() {
		// Each call builds and shows a new dialog from the current builder settings.
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onConfirm();
		} else {
			onCancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onRetry();
	}

	public abstract void onConfirm();

	public abstract void onCancel();

	public abstract void onRetry();
}
