/*
 * Holds the current token, uid and user name on top of AccountStore, and runs guest login as two
 * chained requests. tempLogin keeps the listener and GETs oauth2/sykey with the client info.
 * SykeyCallback passes the key on to requestTempAccount or reports a message. requestTempAccount
 * adds the stored sydid when one exists and POSTs oauth2/temp_login, handing LoginResponseHandler
 * this session, the sykey, LAST_ACCOUNT_KEY and the URL. Every request names the main API URL with
 * the backup URL as its alternative.
 */
package com.rennonix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.account.core.AccountStore;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.utils.ApiRequester;
import com.rennonix.xutils.http.RequestParams;
import com.rennonix.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 当前登录会话（token、uid、用户名），加上本机账号记录和游客登录：
 * 先按设备取 sykey，用它解开本机保存的 sydid，再凭设备号和 sydid 换游客账号
 */
public class AccountSession extends AccountStore {
    public String token;
    public String uid;
    public String userName;
    LoginListener loginListener;
    final SydidStore sydidStore;
    final Config config = new Config();

    interface Callback {
        void onSuccess(String sykey);

        void onFailure(String msg);
    }

    interface LoginListener {
        void onLoginSuccess(JSONObject result);

        void onLoginMessage(String msg);
    }

    static class Config {
        String errorHint = "游客登录失败(账号信息不全";
    }

    AccountSession(Context context) {
        super(context);
        sydidStore = new SydidStore(context);
    }

    /** 非 JSON 的回复，如被劫持的网页 */
    static boolean isErrorResponse(String body) {
        // Empty or null bodies do not count as errors. A body whose trimmed text does not start
        // with a brace does, so "<html>" gives true and " {" gives false.
        return !TextUtils.isEmpty(body) && !body.trim().startsWith("{");
    }

    void tempLogin(LoginListener listener) {
        // The listener is kept in a field because the failure callback reads it later and stays
        // silent when it is null.
        loginListener = listener;
        RequestParams params = new RequestParams();
        ClientInfoStore.getInstance(context).send(params);
        new ApiRequester().requestWithUrls(context, SdkConfig.apiUrl + "oauth2/sykey", SdkConfig.apiBackupUrl + "oauth2/sykey",
                HttpRequest.HttpMethod.GET, params, new SykeyCallback(context, new Callback() {
                    @Override
                    public void onSuccess(String sykey) {
                        requestTempAccount(sykey);
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (loginListener != null) {
                            loginListener.onLoginMessage(msg);
                        }
                    }
                }));
    }

    private void requestTempAccount(String sykey) {
        RequestParams params = new RequestParams();
        String sydid = sydidStore.fetchSydid(sykey);
        // Without a stored sydid, the request carries only the client info.
        if (!TextUtils.isEmpty(sydid)) {
            params.addQueryStringParameter("sydid", sydid);
        }
        ClientInfoStore.getInstance(context).send(params);
        String url = SdkConfig.apiUrl + "oauth2/temp_login";
        new ApiRequester().requestWithUrls(context, url, SdkConfig.apiBackupUrl + "oauth2/temp_login",
                HttpRequest.HttpMethod.POST, params, new LoginResponseHandler(this, sykey, LAST_ACCOUNT_KEY, url));
    }
}
