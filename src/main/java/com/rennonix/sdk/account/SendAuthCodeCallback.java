package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the send-code reply. Only code 0 counts as success; every other outcome dismisses
 * loading and shows an error.
 */
class SendAuthCodeCallback extends BaseRequestCallback {

    final LoginController owner;
    final String phone;

    SendAuthCodeCallback(LoginController controller, String s) {
        owner = controller;
        phone = s;
    }

    @Override
    public void onFailure(HttpException requestInfo, String s) {
        super.onFailure(requestInfo, s);
        Logger.logDebug((new StringBuilder())
                .append("sendPhoneSms2GetAuthCode onFailure").append(s)
                .toString());
        owner.dismissLoading();
        owner.showError(s);
    }

    @Override
    public void onSuccess(ResponseInfo<String> errorResponse) {
        super.onSuccess(errorResponse);
        Logger.logDebug((new StringBuilder())
                .append("sendPhoneSms2GetAuthCode onSuccess")
                .append(errorResponse).toString());
        String s = null;
        int code = 0;
        if (errorResponse != null) {
            try {
                JSONObject jsonobject = new JSONObject((String) errorResponse.result);
                code = jsonobject.getInt("code");
                String message = jsonobject.optString("message", null);
                // The known negative codes map to fixed texts, and any other code gets a generic
                // one.
                switch (code) {
                case 0:
                    // On success, onAuthCodeSent runs before loading is dismissed, and no error is
                    // shown.
                    owner.onAuthCodeSent(phone, true);
                    owner.dismissLoading();
                    return;
                case -5:
                    s = "该手机号已被注册";
                    break;
                case -4:
                    s = "短信发送失败";
                    break;
                case -3:
                    s = "等待时间过期";
                    break;
                case -2:
                    s = "请求频率限制";
                    break;
                case -1:
                    s = "手机号格式错误";
                    break;
                default:
                    s = "获取验证失败：未知错误";
                    break;
                }
                // A non-empty server message replaces the mapped text, unless it is the literal
                // "{}".
                if (!TextUtils.isEmpty(message) && !message.equalsIgnoreCase("{}"))
                    s = message;
            } catch (JSONException jsonexception) {
                // An unparseable body or a missing "code" falls back to the generic failure text.
                jsonexception.printStackTrace();
                s = "获取验证码失败";
            }
        } else {
            s = "获取验证码失败";
        }
        owner.dismissLoading();
        owner.showError(s);
    }

}
