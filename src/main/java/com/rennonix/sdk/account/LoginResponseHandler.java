/*
 * Handles the server reply to a login request made through an AccountSession and reports to that
 * session's loginListener. Success needs code 300 and a result holding a non-empty suid. In that
 * case the optional sydid is stored through the session's SydidStore with the sykey given at
 * construction, and the response is flagged as a temporary account unless the server already set
 * that flag. The response is then saved by LoginController under cacheKey, and its result goes to
 * onLoginSuccess. Every other non-cancelled reply, including transport errors, ends in one
 * onLoginMessage call.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends BaseRequestCallback {
    final String cacheKey;
    final String requestUrl;
    final String sykey;
    final AccountSession owner;

    LoginResponseHandler(AccountSession session, String sykey, String accountKey, String requestUrl) {
        this.owner = session;
        this.sykey = sykey;
        this.cacheKey = accountKey;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // The superclass is notified and the failure is logged before the cancellation check, so
        // cancelled requests are still logged but never reach the listener.
        super.onFailure(error, msg);
        logResponse("temp", error, msg);
        if (isCancelled()) {
            return;
        }
        String err = "";
        // Only a positive error code parsed from the message gets a localized text; otherwise the
        // listener receives an empty message. The host-resolution helper runs on every
        // non-cancelled failure, whatever the code.
        int code = NetUtils.getErrorCode(msg);
        if (code > 0) {
            err = NetUtils.getErrorMessage(owner.context, code);
        }
        NetUtils.resolveHost(owner.context, requestUrl, msg, code);
        if (owner.loginListener != null) {
            owner.loginListener.onLoginMessage(err);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("temp", responseInfo);
        if (isCancelled()) {
            return;
        }
        String rawBody = responseInfo.result;
        String errorMessage = "";
        // A body flagged as an error response is passed to the listener as it stands, before any
        // JSON parsing.
        if (AccountSession.isErrorResponse(rawBody)) {
            if (owner.loginListener != null) {
                owner.loginListener.onLoginMessage(rawBody);
            }
            return;
        }
        String msg = null;
        if (!TextUtils.isEmpty(rawBody)) {
            try {
                JSONObject json = new JSONObject(rawBody);
                // getInt throws when code is missing or not numeric. The catch then supplies the
                // exception text, but a server message already read still takes priority below.
                int code = json.getInt("code");
                if (json.has("message")) {
                    msg = json.getString("message");
                }
                switch (code) {
                    case 3911:
                    case 3907:
                        errorMessage = "用户名或密码错误";
                        break;
                    case 300:
                        boolean isSuccess = false;
                        if (json.has("result")) {
                            JSONObject result = json.getJSONObject("result");
                            // getString throws when suid is absent, so that case lands in the
                            // catch rather than reaching the fallback text.
                            String suid = result.getString("suid");
                            if (!TextUtils.isEmpty(suid)) {
                                isSuccess = true;
                                String sydid = null;
                                if (result.has("sydid")) {
                                    sydid = result.getString("sydid");
                                }
                                if (sydid != null) {
                                    owner.sydidStore.saveEncoded(sydid, sykey);
                                }
                                // isTempAccount is only added, never overwritten, so a value
                                // supplied by the server is kept in the saved account.
                                if (!json.has("isTempAccount")) {
                                    json.put("isTempAccount", "1");
                                }
                                LoginController.getInstance().saveAccount(cacheKey, json);
                                if (owner.loginListener != null) {
                                    owner.loginListener.onLoginSuccess(result);
                                    return;
                                }
                                return;
                            }
                        }
                        // Reached for code 300 when there is no result or the suid is empty.
                        errorMessage = errorMessage + owner.config.errorHint + ")";
                        break;
                    case 3015:
                        errorMessage = "用户名或密码错误";
                        break;
                    default:
                        errorMessage = "";
                        break;
                }
            } catch (JSONException je) {
                je.printStackTrace();
                if (AccountSession.isErrorResponse(rawBody)) {
                    Log.w("", "" + rawBody);
                    errorMessage = "";
                } else {
                    errorMessage = je.getMessage();
                }
            }
        }
        if (owner.loginListener != null) {
            // The server's message wins over the locally chosen text unless it is empty or the
            // literal "{}". For example, code 3015 with message "locked" reports "locked", while
            // code 3015 with no message reports the user-name-or-password text.
            if (TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("{}")) {
                owner.loginListener.onLoginMessage(errorMessage);
            } else {
                owner.loginListener.onLoginMessage(msg);
            }
        }
    }
}
