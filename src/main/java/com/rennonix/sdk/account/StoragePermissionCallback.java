/*
 * Continues a LoginTask once the storage permission prompt is answered. On grant it settles the
 * device ID, reusing a previously saved ID when one exists and otherwise saving the current one,
 * and only then starts the controller's login. On denial it shows a long toast and reports failure
 * code 0 to the task's listener, if one is set.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.grant.PermissionGrant;
import com.rennonix.sdk.utils.Logger;

class StoragePermissionCallback implements PermissionGrant.Callback {
    final LoginTask owner;

    StoragePermissionCallback(LoginTask task) {
        this.owner = task;
    }

    @Override
    public void onPermissionGranted() {
        // The device ID is settled before performLogin. Anything that reads
        // ClientInfoStore.deviceId during login, such as SydidStore's hashed file names, therefore
        // sees the final value.
        ClientInfoStore.getInstance(owner.context).initDeviceId(owner.context);
        String lastDeviceId = ClientInfoStore.getInstance(owner.context).getLastDeviceId(owner.context);
        Logger.logInfo("deviceId", "lastDeviceId: " + lastDeviceId);
        if (!TextUtils.isEmpty(lastDeviceId)) {
            ClientInfoStore.getInstance(owner.context).deviceId = lastDeviceId;
            ClientInfoStore.getInstance(owner.context).deviceIdRaw = lastDeviceId;
        } else {
            ClientInfoStore.getInstance(owner.context).saveDeviceId(owner.context, ClientInfoStore.getInstance(owner.context).deviceId);
        }
        owner.controller.performLogin(owner.context, owner.listener);
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(owner.context, "登录失败。为确保游戏功能正常，请您开启游戏应用设置里的\"存储\"权限", Toast.LENGTH_LONG).show();
        if (owner.listener != null) {
            owner.listener.onFailure(0, "登录失败，请开启游戏应用的\"存储\"权限。");
        }
    }
}
