package com.rennonix.sdk.account;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.ui.widget.DialogView;

class CancelListener implements DialogView.BackListener {
    final LoginController owner;

    CancelListener(LoginController controller) {
        owner = controller;
    }

    @Override
    public void onBack() {
        // Back is ignored while the controller is busy.
        if (owner.isBusy())
            return;
        // a second back press within 600 ms cancels the login
        if (System.currentTimeMillis() - owner.lastBackPressTime < 600L) {
            // Requests are cancelled and the flag is set before the view is reset and the login
            // listener is told.
            BaseRequestCallback.cancelRequests();
            owner.pendingRequest = null;
            owner.cancelled = true;
            owner.showLoading();
            owner.resetView();
            if (owner.loginListener != null)
                owner.loginListener.onCancel();
        } else {
            // A single press only records the time. The next press must come within 600 ms to
            // cancel.
            owner.lastBackPressTime = System.currentTimeMillis();
        }
    }
}
