/*
 * Handles the server reply to a login made with a saved token, turning transport failures,
 * network-error bodies and coded server errors into calls on the owning LoginController. Both
 * callbacks first log the reply and then drop it if the request was cancelled. For an automatic
 * login the controller keeps its loading view, and a stopped controller ignores the reply; for a
 * manual login the loading view is dismissed. A reply with no recognised error code is handed to
 * handleResponse, and onLoginFailed runs if that returns false.
 */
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

class AutoLoginCallback extends BaseRequestCallback {

    final LoginController owner;
    final boolean autoLogin;
    final LoginParams request;
    final String requestUrl;

    AutoLoginCallback(LoginController controller, boolean autoLogin,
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
        // A positive code taken from the failure text selects a user-facing message; otherwise the
        // message stays empty.
        int errorcode = NetUtils.getErrorCode(msg);
        String content = "";
        if (errorcode > 0)
            content = NetUtils.getErrorMessage(owner.context, errorcode);
        NetUtils.resolveHost(owner.context, requestUrl, msg,
                errorcode);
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
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("auto", responseInfo);
        if (isCancelled())
            return;
        String body = responseInfo.result;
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
            // Every "[]" becomes "{}", so a reply such as {"result":[]} parses with an empty
            // object; if parsing throws, errorcode stays 0 and the switch takes the default
            // branch.
            body = body.replace("[]", "{}");
            result = new JSONObject(body);
            // Only a reply carrying all of code, message and result is unwrapped; otherwise result
            // stays the whole reply object and errorcode stays 0.
            if(result.has("code") && result.has("message") && result.has("result")){
                LoginController.ParsedResponse parsed= owner.new ParsedResponse(body);
                errorcode=parsed.code;
                msg=parsed.message;
                result=parsed.result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logInfo("", errorcode + ", " + msg);
        // retry stays true only for 401, 404 and 405; 400, 403, an unparsed 406 and any other code
        // set it false.
        boolean retry = true;
        String content = null;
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
            int begin = 0;
            int end = 0;
            content = "登录繁忙，请您稍后再尝试登录";
            // the wait time in seconds is given in parentheses in the message
            if (!TextUtils.isEmpty(msg)) {
                begin = msg.indexOf("(");
                end = msg.indexOf(")");
                // Example: msg "busy (30)" gives begin 5 and end 8, then begin 6, so the substring
                // is "30" and the login is retried after 30; a "(" at index 0, a missing bracket
                // or a non-number falls through to the busy message with no retry.
                if (begin > 0 && end > 0) {
                    begin++;
                    try {
                        int count = Integer.parseInt(msg.substring(begin, end));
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
        default:
            retry = false;
            content = null;
            break;
        }
        // A non-blank message means a known error code, so the reply is reported as a failure
        // without touching its payload.
        if (content != null && content.trim().length() > 0){
            if (autoLogin) {
                owner.showLoading();
            } else {
                owner.dismissLoading();
            }
            owner.onLoginFailed(request, autoLogin, retry, content);
            return;
        }
        if (autoLogin) {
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

        // Reached only when handleResponse returns false, reporting a failure with no retry and an
        // empty message.
        owner.onLoginFailed(request, autoLogin, false, "");
    }
}
