/*
 * Shows a confirmation dialog built by UiUtils, with one ExitDialog listening to both buttons.
 * After dismissing, the positive button calls onSuccess(null) and the negative calls onCancel. A
 * null listener only dismisses.
 */
package com.rennonix.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.utils.UiUtils;

/**
 * 退出游戏确认弹窗：确定回调 onSuccess，取消回调 onCancel
 */
public class ExitDialog implements DialogInterface.OnClickListener {
	private final SdkListener listener;

	private ExitDialog(SdkListener listener) {
		this.listener = listener;
	}

	public static AlertDialog show(Activity activity, SdkListener l) {
		ExitDialog exitDialog = new ExitDialog(l);
		AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
		builder.setTitle("退出游戏");
		builder.setMessage("您确定要退出游戏吗？");
		// Back and outside touches cannot close the dialog, so the listener always hears one of
		// the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("退出", exitDialog);
		builder.setNegativeButton("取消", exitDialog);
		return builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (listener == null) {
			return;
		}
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.onSuccess(null);
		} else {
			listener.onCancel();
		}
	}
}
