/*
 * Button handler that only dismisses its dialog.
 */
package com.rennonix.sdk.utils;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
