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
    final String sessionKey;
    final String userName;
    final AccountSession owner;

    LoginResponseHandler(AccountSession session, String user, String cache, String key) {
        this.owner = session;
        this.userName = user;
        this.cacheKey = cache;
        this.sessionKey = key;
    }

    @Override
    public void onFailure(HttpException info, String raw) {
        super.onFailure(info, raw);
        logResponse("temp", info, raw);
        if (isCancelled()) {
            return;
        }
        String err = "";
        int code = NetUtils.getErrorCode(raw);
        if (code > 0) {
            err = NetUtils.getErrorMessage(owner.context, code);
        }
        NetUtils.resolveHost(owner.context, sessionKey, raw, code);
        if (owner.loginListener != null) {
            owner.loginListener.onLoginMessage(err);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> err) {
        super.onSuccess(err);
        logResponse("temp", err);
        if (isCancelled()) {
            return;
        }
        String rawBody = (String) err.result;
        String err2 = "";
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
                int code = json.getInt("code");
                if (json.has("message")) {
                    msg = json.getString("message");
                }
                switch (code) {
                    case 3911:
                    case 3907:
                        err2 = "用户名或密码错误";
                        break;
                    case 300:
                        boolean isSuccess = false;
                        if (json.has("result")) {
                            JSONObject result = json.getJSONObject("result");
                            String suid = result.getString("suid");
                            if (!TextUtils.isEmpty(suid)) {
                                isSuccess = true;
                                String sydid = null;
                                if (result.has("sydid")) {
                                    sydid = result.getString("sydid");
                                }
                                if (sydid != null) {
                                    owner.sydidStore.saveEncoded(sydid, userName);
                                }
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
                        err2 = err2 + owner.config.errorHint + ")";
                        break;
                    case 3015:
                        err2 = "用户名或密码错误";
                        break;
                    default:
                        err2 = "";
                        break;
                }
            } catch (JSONException je) {
                je.printStackTrace();
                if (AccountSession.isErrorResponse(rawBody)) {
                    Log.w("", "" + rawBody);
                    err2 = "";
                } else {
                    err2 = je.getMessage();
                }
            }
        }
        if (owner.loginListener != null) {
            if (TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("{}")) {
                owner.loginListener.onLoginMessage(err2);
            } else {
                owner.loginListener.onLoginMessage(msg);
            }
        }
    }
}
