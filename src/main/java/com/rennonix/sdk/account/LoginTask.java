/*
 * Starts a login by requesting the write-external-storage permission on the held activity.
 * PermissionGrant reports the outcome to a StoragePermissionCallback that is given this task, and
 * with it the package-private controller, activity and listener.
 */
package com.rennonix.sdk.account;

import android.Manifest;
import android.app.Activity;

import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.grant.PermissionGrant;

/**
 * 在主线程开始登录：先要存储权限，有了再 performLogin
 */
class LoginTask implements Runnable {
    final LoginController controller;
    final Activity context;
    final SdkListener listener;

    LoginTask(LoginController controller, Activity activity, SdkListener listener) {
        this.controller = controller;
        this.context = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        PermissionGrant.request(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, new StoragePermissionCallback(this));
    }
}
