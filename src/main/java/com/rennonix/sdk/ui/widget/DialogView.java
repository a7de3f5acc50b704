/*
 * A dialog with no title and a transparent window background, whose back key can be taken over by
 * a listener.
 */
package com.rennonix.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 无标题、透明背景的对话框；设了 BackListener 时返回键交给它处理
 */
public class DialogView extends Dialog {
	public interface BackListener {
		void onBack();
	}

	private BackListener backListener;

	public DialogView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background leaves only the content view visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static Dialog create(Context context) {
		return new DialogView(context);
	}

	public void setBackListener(BackListener listener) {
		backListener = listener;
	}

	@Override
	public void onBackPressed() {
		// With a listener set, the default cancel on back is skipped, so the listener alone
		// decides whether the dialog closes.
		if (backListener != null) {
			backListener.onBack();
		} else {
			super.onBackPressed();
		}
	}
}
