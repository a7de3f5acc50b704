/*
 * Dialog and toast helpers. One Toast is cached in static fields across calls, together with the
 * context that created it, so repeated messages from the same context update a single toast
 * instead of stacking new ones.
 */
package com.rennonix.sdk.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Constructor;

public class UiUtils {
	private static Toast toast;
	private static Context toastContext;
	private static int toastTag = 16777217;
	
	public static Builder createDialogBuilder(Context context) {
		Builder builder = null;
		try {
			// On API 11 and later, reflection looks for a nested AlertDialog class whose name ends
			// in Builder and calls its (Context, int) constructor. Any failure, or an older
			// platform, falls through to the plain Builder below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 11, "3.0"
				Class[] argTypes = new Class[] { Context.class, int.class };
				for (Class classObj : AlertDialog.class.getDeclaredClasses()) {
					if (classObj.getName().endsWith("Builder")) {
						Constructor dialogConstructor = classObj.getConstructor(argTypes);
						builder = (Builder)dialogConstructor.newInstance(context, 5);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		if (builder == null) {
			builder = new Builder(context);
		}
		return builder;
	}
	
	public static void showDialog(Context context, String message) {
		DialogUtils.show(context, new MessageDialogTask(context, message));
	}
	
	public static void showToast(Context context, String message, int duration) {
		// Identity comparison: a different context discards the cached toast, so it is rebuilt for
		// the new context.
		if (toastContext != context) {
			toastContext = context;
			toast = null;
		}
		if (toast == null) {
			toast = Toast.makeText(context, message, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		// Duration and text are reapplied because a reused toast keeps the values from its
		// previous call.
		toast.setDuration(duration);
		toast.setText(message);
		toast.show();
	}

	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty or null title sets no title; the single positive button uses OkClickListener.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("确定", new OkClickListener());
		builder.show();
	}

	public static void showShortToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}
}
