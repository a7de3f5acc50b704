/*
 * Completes a one-tap registration: the reply's code must be 300, after which the returned
 * username and RSA-encrypted password are decrypted, saved through the controller's account
 * listener and, for a new registration, reported to its register listener. Loading is dismissed on
 * each reply before anything else. Failures and unexpected codes surface as dialogs, while a 300
 * reply lacking a result, or with an empty name or password, ends silently.
 */
package com.rennonix.sdk.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.RsaUtils;
import com.rennonix.sdk.utils.UiUtils;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class QuickRegCallback extends BaseRequestCallback {

    final AccountPanelListener parent;

    QuickRegCallback(AccountPanelListener listener) {
        parent = listener;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        parent.owner.dismissLoading();
        UiUtils.showDialog(parent.owner.context, msg);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("quickReg", responseInfo);
        parent.owner.dismissLoading();
        if (isCancelled()) {
            return;
        }
        String body = responseInfo.result;

        try {
            String errorMsg;
            Context context;
            JSONObject json = new JSONObject(body);
            // Any code other than 300 falls to the generic failure dialog below.
            if (json.getInt("code") != 300) {
                errorMsg = "一键注册失败,未知错误";
                context = parent.owner.context;
            } else {
                if (!json.has("result")) {
                    return;
                }
                JSONObject result = json.getJSONObject("result");
                // getString throws if username, pwd, suid or access_token is missing, which the
                // outer catch handles without a dialog; isNewReg defaults to false when absent.
                String userName = result.getString("username");
                boolean isNewReg = result.optBoolean("isNewReg");
                String encryptedPwd = result.getString("pwd");
                String suid = result.getString("suid");
                String accessToken = result.getString("access_token");
                // Any exception in this block, including one from decryption or the listener
                // calls, ends in the parse-error dialog.
                try {
                    String password = RsaUtils.decryptRsa(encryptedPwd, RsaUtils.keyValue);
                    // A null account listener or an empty name or password returns without a
                    // dialog or success callback.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)
                            && parent.owner.accountListener != null) {
                        Logger.logDebug("账号:" + userName + ",密码：***");
                        parent.owner.accountListener.saveAccount(userName, password);
                        if (isNewReg) {
                            Logger.logDebug("一键注册新账号....");
                            if (parent.owner.registerListener != null) {
                                LoginParams params = new LoginParams();
                                params.suid = suid;
                                params.accessToken = accessToken;
                                params.userName = userName;
                                // The result bundle is built from a LoginParams carrying only
                                // suid, access token and user name, and the listener receives a
                                // new Bundle copied from it.
                                Bundle bundle = LoginController.buildResultBundle(params);
                                parent.owner.registerListener.onSuccess(new Bundle(bundle));
                                UiUtils.showDialog(parent.owner.context, "账号密码已经保存到相册中");
                                parent.owner.accountListener.saveAccount(parent.owner.activity, parent.owner.context, userName);
                            }
                        } else {
                            Logger.logDebug("已经一键注册过..");
                        }
                        // onLoginSuccess runs for both new and repeat registrations, after the
                        // account is saved.
                        parent.owner.accountListener.onLoginSuccess();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = "一键注册失败,解析错误";
                    context = parent.owner.context;
                }
            }
            UiUtils.showDialog(context, errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
            parent.owner.dismissLoading();
        }
    }
}
