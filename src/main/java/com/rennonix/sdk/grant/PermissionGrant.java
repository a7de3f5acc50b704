/*
 * Holds at most one pending request in static fields, so a second request before onResume replaces
 * the first, and the first callback is then never called. The outcome is not taken from the
 * system's answer but read again from the permission state when the host calls onResume.
 */
package com.rennonix.sdk.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 运行时权限申请：已授权立即回调；否则弹出系统申请，回到游戏（onResume）时按结果回调
 */
public class PermissionGrant {
	public interface Callback {
		void onPermissionGranted();

		void onPermissionDenied();
	}

	private static Activity pendingActivity;
	private static String pendingPermission;
	private static Callback pendingCallback;

	public static void request(Activity activity, String permission, Callback callback) {
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			callback.onPermissionGranted();
			return;
		}
		pendingActivity = activity;
		pendingPermission = permission;
		pendingCallback = callback;
		activity.requestPermissions(new String[] { permission }, 0);
	}

	public static void onResume() {
		Callback callback = pendingCallback;
		if (callback == null) {
			return;
		}
		// Cleared before the check so each pending callback fires only once.
		pendingCallback = null;
		if (pendingActivity.checkSelfPermission(pendingPermission) == PackageManager.PERMISSION_GRANTED) {
			callback.onPermissionGranted();
		} else {
			callback.onPermissionDenied();
		}
	}
}
