/*
 * Handles the reply to a request for an SMS verification code: code 0 tells the controller the
 * code was sent to the stored phone, and anything else becomes an error shown through showError.
 * Transport failures show the raw failure text.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class SendAuthCodeCallback extends BaseRequestCallback {

    final LoginController owner;
    final String phone;

    SendAuthCodeCallback(LoginController controller, String phone) {
        owner = controller;
        this.phone = phone;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        Logger.logDebug("sendPhoneSms2GetAuthCode onFailure" + msg);
        owner.dismissLoading();
        owner.showError(msg);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        Logger.logDebug("sendPhoneSms2GetAuthCode onSuccess" + responseInfo);
        String errorMessage = null;
        int code = 0;
        if (responseInfo != null) {
            try {
                JSONObject json = new JSONObject(responseInfo.result);
                code = json.getInt("code");
                String message = json.optString("message", null);
                // Codes -1 to -5 map to fixed messages and any other non-zero code to an
                // unknown-error message.
                switch (code) {
                case 0:
                    // On success the loading view is dismissed after onAuthCodeSent, and showError
                    // is skipped.
                    owner.onAuthCodeSent(phone, true);
                    owner.dismissLoading();
                    return;
                case -5:
                    errorMessage = "该手机号已被注册";
                    break;
                case -4:
                    errorMessage = "短信发送失败";
                    break;
                case -3:
                    errorMessage = "等待时间过期";
                    break;
                case -2:
                    errorMessage = "请求频率限制";
                    break;
                case -1:
                    errorMessage = "手机号格式错误";
                    break;
                default:
                    errorMessage = "获取验证失败：未知错误";
                    break;
                }
                // A non-empty server message other than "{}" replaces the mapped text; optString
                // returns null when message is absent, so the mapped text stays.
                if (!TextUtils.isEmpty(message) && !message.equalsIgnoreCase("{}"))
                    errorMessage = message;
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = "获取验证码失败";
            }
        } else {
            errorMessage = "获取验证码失败";
        }
        owner.dismissLoading();
        owner.showError(errorMessage);
    }

}
