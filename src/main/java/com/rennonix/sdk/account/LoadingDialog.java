/*
 * Ties a dialog to the LoginController's loading state: on confirm it re-runs a login for its
 * stored request, and on dismiss it clears the controller's loading dialog reference.
 */
package com.rennonix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.ui.widget.BaseDialog;

class LoadingDialog extends BaseDialog {
    final LoginController owner;
    final String key;
    final LoginParams request;
    final boolean isAuto;

    LoadingDialog(LoginController controller, Context context, int theme,
            String key, LoginParams request, boolean auto) {
        super(context, theme);
        owner = controller;
        this.key = key;
        this.request = request;
        isAuto = auto;
    }

    @Override
    protected void onConfirm() {
        if (owner.loadingDialog != null)
            owner.loadingDialog.dismiss();
        // A key containing "bgp" routes the retry through doBgpLogin with that key; an empty or
        // other key uses doLogin.
        if (!TextUtils.isEmpty(key) && key.contains("bgp"))
            owner.doBgpLogin(key, request, isAuto);
        else
            owner.doLogin(request, isAuto);
    }

    @Override
    protected void onDismiss() {
        if (owner.loadingDialog != null) {
            owner.loadingDialog.hide();
            // Only a dialog still showing after hide triggers resetState for automatic logins; the
            // reference is cleared either way.
            if (owner.loadingDialog.isShowing()) {
                if (isAuto)
                    owner.resetState();
                owner.loadingDialog.dismiss();
            }
            owner.loadingDialog = null;
        }
    }
}
