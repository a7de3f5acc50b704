/*
 * Shows dialogs through the main looper, and drops the task when the context is an Activity that
 * is finishing.
 */
package com.rennonix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DialogUtils {
	/** 在主线程显示弹窗；已结束的 Activity 不再显示 */
	public static void show(Context context, Runnable task) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Posted even when called on the main thread, so the task runs later, not inside the
		// caller.
		new Handler(Looper.getMainLooper()).post(task);
	}
}
