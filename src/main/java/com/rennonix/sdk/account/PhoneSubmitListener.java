/*
 * Reacts to the phone input screen: back returns to the register view or the phone input view
 * depending on which view is active, and submit validates the number before asking the controller
 * to send an SMS code.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.account.view.PhoneInputView;
import com.rennonix.sdk.utils.UiUtils;

class PhoneSubmitListener implements PhoneInputView.Listener {

    final LoginController owner;

    PhoneSubmitListener(LoginController controller) {
        owner = controller;
    }

    @Override
    public void onPhoneInputBack(PhoneInputView view) {
        if (owner.activeView != null && owner.pendingView != null
                && owner.activeView.getView() == owner.pendingView)
            owner.showRegisterView();
        else
            owner.showPhoneInputView();
    }

    @Override
    public void onPhoneSubmit(PhoneInputView view, String phone) {
        String error = null;
        // Emptiness is checked first; an invalid format sets an error, while an unticked agreement
        // only shows a toast and leaves focus where it is.
        if (TextUtils.isEmpty(phone))
            error = "请输入手机号";
        else if (owner.isValidPhone(phone)) {
            if (!view.agreementView.isChecked())
                UiUtils.showShortToast(owner.context,
                        "请您确认是否同意《Acme用户协议守则》");
            else {
                UiUtils.showShortToast(owner.context,
                        "请确保完整阅读《用户协议守则》");
                owner.sendAuthCode(phone);
            }
        } else
            error = "手机号格式不对";
        if (error != null) {
            UiUtils.showShortToast(owner.context, error);
            view.phoneView.input.requestFocus();
        }
    }
}
