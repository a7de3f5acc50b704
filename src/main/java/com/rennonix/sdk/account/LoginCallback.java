/*
 * Handles the reply to the account login and register POSTs that LoginController.registerAccount
 * sends. Both outcomes log the response, stop if the request was cancelled, and otherwise dismiss
 * the wait dialog. A transport failure shows the message NetUtils maps from the error code. A
 * reply is parsed, and code 300 goes to handleResponse with the request's type. Any other code, a
 * result handleResponse rejects, or unparsable JSON shows the server's message or the default,
 * then clears the status line.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;

/**
 * 账号登录、注册的回复：code 300 带账号即登录成功，否则显示服务端的消息
 */
class LoginCallback extends BaseRequestCallback {
    final LoginController owner;
    final LoginController.RegisterParams param;

    LoginCallback(LoginController controller, LoginController.RegisterParams param) {
        owner = controller;
        this.param = param;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        logResponse("login", error, msg);
        if (isCancelled())
            return;
        owner.dismissLoading();
        owner.showError(NetUtils.getErrorMessage(owner.context, NetUtils.getErrorCode(msg)));
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        logResponse("login", response);
        if (isCancelled())
            return;
        owner.dismissLoading();
        String msg = "登录失败";
        try {
            LoginController.ParsedResponse parsed = owner.new ParsedResponse(response.result);
            if (parsed.code == 300 && owner.handleResponse(param.type, parsed.result, null))
                return;
            if (!TextUtils.isEmpty(parsed.message))
                msg = parsed.message;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.showError(msg);
        owner.showStatus("");
    }
}
