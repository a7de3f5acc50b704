/*
 * Processes the reply to a token-based login for the LoginController, sorting it into transport
 * failure, network-error body, coded server error or payload to hand on. Each path logs first and
 * returns early for a cancelled request. Automatic logins keep the loading view showing and stop
 * quietly once the controller is stopped; manual logins dismiss it, and their transport failures
 * are also written to the Android log. The payload goes to handleResponse, and onLoginFailed
 * follows whenever that returns false.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginLogCallback extends BaseRequestCallback {

    final LoginController owner;
    final boolean autoLogin;
    final LoginParams request;
    final String requestUrl;

    AutoLoginLogCallback(LoginController controller, boolean autoLogin,
            LoginParams request, String requestUrl) {
        owner = controller;
        this.autoLogin = autoLogin;
        this.request = request;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        logResponse("auto", error, msg);
        if (isCancelled())
            return;
        // getErrorCode reads a code from the failure text; only a positive one is turned into a
        // readable message, else errormsg stays empty.
        int errorcode = NetUtils.getErrorCode(msg);
        String errormsg = "";
        if (errorcode > 0)
            errormsg = NetUtils.getErrorMessage(owner.context, errorcode);
        NetUtils.resolveHost(owner.context, requestUrl, msg,
                errorcode);
        if (autoLogin) {
            if (owner.stopped)
                return;
            owner.showLoading();
        } else {
            owner.dismissLoading();
            Log.i("LoginManager", errormsg + "\n" + msg);
        }
        owner.onLoginFailed(request, autoLogin, false, errormsg);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("auto", responseInfo);
        if (isCancelled())
            return;
        String body = responseInfo.result;
        // A body recognised as a network error fails an automatic login with that body appended to
        // the message, while a manual login only dismisses loading and reports nothing.
        if (LoginController.isNetworkError(body)) {
            if (autoLogin) {
                if (owner.stopped)
                    return;
                owner.showLoading();
                owner.onLoginFailed(request, autoLogin, false,
                        "登录失败，请检查网络\n" + body);
            } else {
                owner.dismissLoading();
            }
            return;
        }
        JSONObject result = null;
        String msg = "";
        int errorcode = 0;
        try {
            // The replaced copy is parsed while body keeps the raw text; empty arrays become empty
            // objects so result can be read as an object.
            String json = body.replace("[]", "{}");
            result = new JSONObject(json);
            if (result.has("code") && result.has("message")
                    && result.has("result")) {
                LoginController.ParsedResponse parsed = owner.new ParsedResponse(json);
                errorcode = parsed.code;
                msg = parsed.message;
                result = parsed.result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logInfo("", errorcode + ", " + msg);
        boolean retry = true;
        String content = null;
        // Codes 401, 404 and 405 leave retry true; 400 and 403 report a failure without retry; any
        // other code, including 0 from an unwrapped or unparsable reply, leaves content null.
        switch (errorcode) {
        case 400:
            content = "错误请求，请重新登录 " + errorcode;
            retry = false;
            break;

        case 401:
            content = "登录信息已过期，请重新登录";
            break;

        case 403:
            content = "访问失败，请重新登录 " + errorcode;
            retry = false;
            break;

        case 404:
            content = "登录信息已过期，请重新登录 " + errorcode;
            break;

        case 405:
            content = "您已修改密码，请重新登录";
            break;

        case 406:
            content = "登录繁忙，请您稍后再尝试登录";
            // the wait time in seconds is given in parentheses in the message
            if (!TextUtils.isEmpty(msg)){
                int start = msg.indexOf("(");
                int end = msg.indexOf(")");
                // start must exceed 0, so a "(" at the very start is ignored; for "wait (15)"
                // start becomes 6 and end is 8, parsing 15 and retrying after that wait. A ")"
                // before "(" makes substring throw, which is caught and ends as a no-retry busy
                // failure.
                if (start > 0 && end > 0){
                    start++;
                    try {
                        int time = Integer.parseInt(msg.substring(start, end));
                        if (time > 0) {
                            owner.retryLogin(request, autoLogin, time,
                                    getRequestTag());
                            return;
                        }
                    } catch (Exception exception) {
                    }
                }
            }
            retry = false;
            break;
        default:
            retry = false;
            content = null;
            break;
        }
        // A null or blank content means no error code matched, so the payload is tried; the
        // automatic branch returns early, so the lines after it run only for manual logins.
        if (content == null || content.trim().length() <= 0) {
            if (autoLogin) {
                if (owner.stopped)
                    return;
                owner.showLoading();
                if (owner.handleResponse(3, result, request.getToken()))
                    return;
                owner.onLoginFailed(request, autoLogin, false, "");
                return;
            }
            owner.dismissLoading();
            if (owner.handleResponse(3, result, request.getToken()))
                return;
            owner.onLoginFailed(request, autoLogin, false, "");
        } else {
            if (autoLogin) {
                owner.showLoading();
            } else {
                owner.dismissLoading();
            }
            owner.onLoginFailed(request, autoLogin, retry, content);
        }
    }
}
