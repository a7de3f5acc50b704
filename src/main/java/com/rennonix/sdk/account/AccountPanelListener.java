/*
 * Receives the account panel's user actions and turns them into calls on the LoginController it
 * holds. It checks typed credentials, then either logs in with a saved account or builds a login
 * or registration request. It also starts a one-tap registration request that carries the
 * encrypted device ID, and opens the password-reset and customer-service pages in a web view. It
 * reads and changes the controller's session, account list, context, device info and loggingIn
 * fields directly, so all of its state is shared with that controller.
 */
package com.rennonix.sdk.account;

import android.text.TextUtils;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.account.core.AccountStore;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.account.ui.AccountPanel;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.utils.ApiRequester;
import com.rennonix.sdk.utils.Base64Utils;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.RsaUtils;
import com.rennonix.sdk.utils.UiUtils;
import com.rennonix.sdk.utils.webview.WebViewDialogManager;
import com.rennonix.xutils.http.RequestParams;
import com.rennonix.xutils.http.client.HttpRequest;

import java.util.ArrayList;

class AccountPanelListener implements AccountPanel.Listener {
    final LoginController owner;

    AccountPanelListener(LoginController controller) {
        this.owner = controller;
    }

    @Override
    public void onAccountSelected(AccountPanel panel, LoginParams loginParams) {
        // Selecting an account ends any login in progress, even when loginParams is null.
        owner.loggingIn = false;
        if (loginParams != null) {
            owner.session.saveAccount(loginParams);
            LoginParams last = owner.session.loadAccount(AccountStore.LAST_ACCOUNT_KEY);
            if (last != null) {
                // Prefixing with "" turns a null user name into the text "null", so the comparison
                // cannot throw, and a null last.userName simply makes it false. When the chosen
                // account matches the stored last account ignoring case, e.g. "Bob" against "bob",
                // that slot is cleared by saving null.
                String userName = "" + loginParams.userName;
                if (userName.equalsIgnoreCase(last.userName)) {
                    owner.session.saveAccount(null, AccountStore.LAST_ACCOUNT_KEY);
                }
            }
        }
    }

    @Override
    public ArrayList<LoginParams> getAccountHistory(AccountPanel panel) {
        return owner.getAccountList();
    }

    @Override
    public void onRandomRegister() {
        Logger.logDebug("");
        // requestWithUrls receives both an HTTPS and a plain HTTP address for the same endpoint.
        // The loading indicator is shown before the request, and the reply goes to
        // QuickRegCallback, which is given this listener.
        String httpsUrl = SdkConfig.apiHttpsUrl + "oauth2/random_reg";
        String httpUrl = SdkConfig.apiUrl + "oauth2/random_reg";
        owner.showLoading();
        RequestParams params = new RequestParams();
        ClientInfoStore.getInstance(owner.context).putCommonParams(params);
        // The device ID is RSA-encrypted and then Base64-encoded. temp_account is added only when
        // that result is non-empty, and the request is sent either way.
        String encodedTemp = RsaUtils.encryptRsa(owner.deviceInfo.deviceId, RsaUtils.keyValue);
        String rsa = Base64Utils.encode(encodedTemp);
        if (!TextUtils.isEmpty(rsa)) {
            params.addQueryStringParameter("temp_account", rsa);
        }
        ApiRequester requester = new ApiRequester();
        requester.requestWithUrls(owner.context, httpsUrl, httpUrl, HttpRequest.HttpMethod.GET, params, new QuickRegCallback(this));
    }

    @Override
    public void onModeChanged(AccountPanel panel) {
        owner.setPanelVisible(false);
    }

    @Override
    public void onPhoneLogin(AccountPanel panel) {
        owner.showPhoneLoginPanel();
    }

    @Override
    public void onRegisterClick(AccountPanel panel) {
        owner.showRegisterPanel();
    }

    @Override
    public void onSubmit(AccountPanel panel, int mode, String userName, String password) {
        // Checks run in a fixed order: empty user name, user name format for the mode, then the
        // mode's password rules. Each failure shows a toast and puts focus back on the field at
        // fault.
        if (TextUtils.isEmpty(userName)) {
            UiUtils.showShortToast(owner.context, "请输入用户名");
            panel.userField.input.requestFocus();
        } else if (!owner.isValidAccount(userName, mode)) {
            UiUtils.showShortToast(owner.context, "用户名格式不对\n请输入3-20位字母或数字");
            panel.userField.input.requestFocus();
        } else {
            String msg = null;
            LoginController.RegisterParams param = null;
            // History mode logs in with the saved LoginParams found by name and ignores the typed
            // password. An unknown name clears both fields and stops.
            if (mode == AccountPanel.MODE_HISTORY) {
                LoginParams lp = AccountStore.findAccount(owner.accountList, userName);
                if (lp != null) {
                    owner.loginWithParams(lp, false);
                } else {
                    UiUtils.showShortToast(owner.context, "");
                    panel.userField.input.setText("");
                    panel.passField.input.setText("");
                    return;
                }
            } else if (TextUtils.isEmpty(password)) {
                UiUtils.showShortToast(owner.context, "");
                panel.passField.input.requestFocus();
            } else if (owner.isValidPassword(password)) {
                // Registration also requires the agreement box to be checked, while the other
                // modes skip that check. Register mode sends type 4 and every other mode sends
                // type 1.
                if (mode != AccountPanel.MODE_REG || panel.agreementBox.isChecked()) {
                    owner.hideInput(panel.passField.input);
                    param = owner.new RegisterParams();
                    param.userName = userName;
                    param.password = password;
                    if (mode == AccountPanel.MODE_REG) {
                        param.type = 4;
                        msg = "";
                    } else {
                        param.type = 1;
                        msg = "";
                    }
                } else {
                    UiUtils.showShortToast(owner.context, "请您确认是否同意《用户协议守则》");
                    return;
                }
            } else {
                UiUtils.showShortToast(owner.context, "密码格式不对\n请输入6-20位字符");
                panel.passField.input.requestFocus();
                return;
            }
            // msg is non-null only in the branch that builds param, so loading is shown exactly
            // when registerAccount is about to be called.
            if (msg != null) {
                owner.showLoading();
            }
            if (param != null) {
                owner.registerAccount(param);
            }
        }
    }

    // 忘记密码
    @Override
    public void onForgotPassword() {
        String httpsUrl = SdkConfig.apiHttpsUrl + "pwd/reset/index";
        // The separator depends on whether the URL already has a query. This base has none, so the
        // signed parameters follow "?"; a base already ending in "?x=1" would get "&" instead.
        String url = httpsUrl + (httpsUrl.indexOf("?") < 0 ? "?" : "&") + ClientInfoStore.getInstance(owner.context).getSignParams();
        Logger.logDebug("" + url);
        WebViewDialogManager.showUrl(owner.context, url);
    }

    // 在线客服
    @Override
    public void openCustomerService() {
        String httpsUrl = SdkConfig.apiHttpsUrl + "page/wap/kefu";
        String url = httpsUrl + (httpsUrl.indexOf("?") < 0 ? "?" : "&") + ClientInfoStore.getInstance(owner.context).getSignParams();
        Logger.logDebug("" + url);
        WebViewDialogManager.showUrl(owner.context, url);
    }

}
