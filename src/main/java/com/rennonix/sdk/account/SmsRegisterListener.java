/*
 * Validates the SMS registration form and submits it through the LoginController, and handles the
 * send-SMS button either by sending an SMS from the device or by asking the server for a code.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.account.view.RegisterView;
import com.rennonix.sdk.utils.SmsUtils;
import com.rennonix.sdk.utils.UiUtils;

class SmsRegisterListener implements RegisterView.Listener {

    final LoginController owner;

    SmsRegisterListener(LoginController controller) {
        owner = controller;
    }

    @Override
    public void onRegisterSubmit(RegisterView view, String phone,
            String password, String smsCode) {
        // Checks run in the order phone, SMS code, password, each empty before format; the first
        // failure shows a toast and returns, moving focus to the SMS or password field but never
        // to the phone field.
        if (TextUtils.isEmpty(phone)) {
            UiUtils.showShortToast(owner.context, "手机号为空");
            return;
        }
        if (!owner.isValidPhone(phone)) {
            UiUtils.showShortToast(owner.context, "手机号格式不对");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            UiUtils.showShortToast(owner.context, "请输入短信验证码");
            view.smsView.input.requestFocus();
            return;
        }
        if (!owner.isValidSmsCode(smsCode)) {
            UiUtils.showShortToast(owner.context, "短信验证码格式不对");
            view.smsView.input.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UiUtils.showShortToast(owner.context, "请输入密码");
            view.passwordView.input.requestFocus();
            return;
        }
        if (!owner.isValidPassword(password)) {
            UiUtils.showShortToast(owner.context, "密码格式不对");
            view.passwordView.input.requestFocus();
            return;
        } else {
            // The phone number doubles as the user name; submitRegister runs before the status
            // text is shown.
            LoginController.RegisterParams params = owner.new RegisterParams();
            params.type = 6;
            params.phone = phone;
            params.userName = phone;
            params.password = password;
            params.smsCode = smsCode;
            owner.submitRegister(params);
            owner.showStatus("注册中...");
        }
    }

    @Override
    public void onSendSmsClick(RegisterView view, String phone,
            String smsNumber, String smsContent, boolean sendSms) {
        // With sendSms true the device sends the given content to the given number; a missing
        // number or content, or a false return from sendSms, asks the user to send it by hand, and
        // with a null context nothing is sent and no toast appears.
        if (sendSms) {
            if (TextUtils.isEmpty(smsNumber) || TextUtils.isEmpty(smsContent)) {
                if (owner.context != null)
                    UiUtils.showShortToast(owner.context, "请手动发送短信");
                return;
            }
            if (owner.context != null
                    && !SmsUtils.sendSms(owner.context, smsNumber, smsContent))
                UiUtils.showShortToast(owner.context, "请手动发送短信");
        } else {
            owner.sendAuthCode(phone);
        }
    }
}
