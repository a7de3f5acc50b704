package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the auto-login reply. It sorts the result into a network error, a server code from 400
 * to 406 (406 may schedule a retry), or a result handed to handleResponse.
 */
class AutoLoginCallback extends BaseRequestCallback {

    final LoginController owner;
    final boolean autoLogin;
    final LoginParams request;
    final String userName;

    AutoLoginCallback(LoginController controller, boolean flag,
            LoginParams loginparams, String s) {
        owner = controller;
        autoLogin = flag;
        request = loginparams;
        userName = s;
    }

    @Override
    public void onFailure(HttpException requestinfo, String s) {
        super.onFailure(requestinfo, s);
        logResponse("auto", requestinfo, s);
        if (isCancelled())
            return;
        // Only a positive code yields a message; otherwise the failure text is empty.
        int errorcode = NetUtils.getErrorCode(s);
        String content = "";
        if (errorcode > 0)
            content = NetUtils.getErrorMessage(owner.context, errorcode);
        NetUtils.resolveHost(owner.context, userName, s,
                errorcode);
        // Auto mode keeps loading shown, and does nothing more once the controller is stopped.
        // Manual mode dismisses loading.
        if (autoLogin) {
            if (owner.stopped)
                return;
            owner.showLoading();
        } else {
            owner.dismissLoading();
        }
        owner.onLoginFailed(request, autoLogin, false, content);

    }

    @Override
    public void onSuccess(ResponseInfo<String> responsedata) {
        super.onSuccess(responsedata);
        logResponse("auto", responsedata);
        if (isCancelled())
            return;
        String s = (String) responsedata.result;
        // In manual mode a network error only dismisses loading and reports no failure.
        if (LoginController.isNetworkError(s)) {
            if (autoLogin) {
                if (owner.stopped)
                    return;
                owner.showLoading();
                owner.onLoginFailed(request, autoLogin, false,
                        (new StringBuilder()).append("登录失败，请检查网络\n").append(s).toString());
            } else {
                owner.dismissLoading();
            }
            return;
        }
        JSONObject result = null;
        String msg = "";
        int errorcode = 0;
        try {
            // Every "[]" in the body becomes "{}" before parsing, including inside string values.
            s = s.replace("[]", "{}");
            result = new JSONObject(s);
            // Only a body with code, message and result is unwrapped. Otherwise errorcode stays 0
            // and the whole object goes to handleResponse. After a parse error, result is null.
            if(result.has("code") && result.has("message") && result.has("result")){
                LoginController.ParsedResponse parseres= owner.new ParsedResponse(s);
                errorcode=parseres.code;
                msg=parseres.message;
                result=parseres.result;
            }
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        Logger.logInfo("",
                (new StringBuilder()).append(errorcode).append(", ").append(msg).toString());
        // Retry stays true only for 401, 404 and 405.
        boolean retry = true;
        String content = null;
        switch (errorcode) {
        case 400:
            content = (new StringBuilder()).append("错误请求，请重新登录 ")
                    .append(errorcode).toString();
            retry = false;
            break;

        case 401:
            content = (new StringBuilder()).append("登录信息已过期，请重新登录")
                    .toString();
            break;

        case 403:
            content = (new StringBuilder()).append("访问失败，请重新登录 ")
                    .append(errorcode).toString();
            retry = false;
            break;

        case 404:
            content = (new StringBuilder()).append("登录信息已过期，请重新登录 ")
                    .append(errorcode).toString();
            break;

        case 405:
            content = (new StringBuilder()).append("您已修改密码，请重新登录")
                    .toString();
            break;

        case 406:
            int begin = 0;
            int end = 0;
            content = (new StringBuilder()).append("登录繁忙，请您稍后再尝试登录")
                    .toString();
            // the wait time in seconds is given in parentheses in the message
            if (!TextUtils.isEmpty(msg)) {
                // For example, "busy (30)" gives the text "30" between the brackets and retries
                // after 30 with no failure shown. A "(" at index 0, a non-number, or a value of 0
                // or less ends as a failure without retry.
                begin = msg.indexOf("(");
                end = msg.indexOf(")");
                if (begin > 0 && end > 0) {
                    begin++;
                    try {
                        int count = (Integer.valueOf(msg.substring(begin, end))).intValue();
                        if (count > 0) {
                            owner.retryLogin(request, autoLogin, count,
                                    getRequestTag());
                            return;
                        }
                    } catch (Exception exception) {
                    }
                }
            }
            retry =false;
            break;
        // Any other code, including 0, takes the success path below.
        default:
            retry = false;
            content = null;
            break;
        }
        // A code-specific message ends here with onLoginFailed.
        if (content != null && content.trim().length() > 0){
            if (autoLogin) {
                owner.showLoading();
            } else {
                owner.dismissLoading();
            }
            owner.onLoginFailed(request, autoLogin, retry, content);
            return;
        }
        // In auto mode, a stopped controller ends handling before loading is shown.
        if (autoLogin) {
            if (owner.stopped)
                return;
            if (owner.stopped)
                return;
            owner.showLoading();
            if (owner.handleResponse(3, result, request.getToken()))
                return;
        } else {
            owner.dismissLoading();
            if (owner.handleResponse(3, result, request.getToken()))
                return;
        }

        // Reached when handleResponse returns false.
        owner.onLoginFailed(request, autoLogin, false, "");
        return;
    }
}
