/*
 * Negative button of the clear prompt: it only closes the prompt and leaves the files alone.
 */
package com.rennonix.sdk.update;

import android.content.DialogInterface;

/**
 * 不清除已下载的更新
 */
class ClearCancelListener implements DialogInterface.OnClickListener {

	ClearCancelListener(UpdateManager.LongClickListener listener) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
