/*
 * Singleton that owns the login state and the login window. login posts a LoginTask; performLogin
 * then either auto-logs in with the token saved under LAST_ACCOUNT_KEY or shows the account panel.
 * Token logins go through sendAutoLogin, account login and registration through registerAccount,
 * and guest login through AccountSession.tempLogin. handleResponse turns a reply into LoginParams,
 * and onLoginSucceeded records it and calls the game's listener. login and switchUser call attach
 * first, because every page, dialog and request uses the activity, context and session it sets.
 */
package com.rennonix.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.analytics.StatusReporter;
import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.account.core.AccountStore;
import com.rennonix.sdk.account.ui.AccountPanel;
import com.rennonix.sdk.account.view.FormView;
import com.rennonix.sdk.account.view.PhoneInputView;
import com.rennonix.sdk.account.view.RegisterView;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.ui.widget.DialogView;
import com.rennonix.sdk.utils.ApiRequester;
import com.rennonix.sdk.utils.UiUtils;
import com.rennonix.xutils.http.RequestParams;
import com.rennonix.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录流程：存储权限 → 有上次的账号就凭 token 自动登录，否则显示账号面板（账号登录、注册、
 * 历史账号、一键注册、游客、手机验证码）。登录成功后把结果交给游戏的回调
 */
public class LoginController implements AccountSession.LoginListener {
    private static LoginController instance;

    /**
     * Main-thread handler for the login task and the delayed retry.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    Activity activity;
    Context context;
    ClientInfoStore deviceInfo;
    AccountSession session;
    /**
     * Cached copy that getAccountList reloads from the session on each call.
     */
    ArrayList<LoginParams> accountList = new ArrayList<LoginParams>();
    // 游戏的登录回调（成功、失败、取消）
    SdkListener loginListener;
    // 注册回调：有新账号时通知
    SdkListener registerListener;
    final AccountListener accountListener = new AccountListener(this);
    /**
     * The logged-in account. Non-null means logged in; logout clears it.
     */
    LoginParams loginParams;
    // 进行中的自动登录
    LoginParams pendingRequest;
    /**
     * True while an auto login is in flight. Together with stopped and pendingRequest, it decides
     * whether onResume resends the request.
     */
    boolean loggingIn;
    boolean stopped;
    /**
     * Reset to false at each login start. The retry timer fires only while it is false.
     */
    boolean cancelled;
    long lastBackPressTime;
    /**
     * The retry dialog currently shown. A delayed retry fires only if this still points to its own
     * dialog.
     */
    LoadingDialog loadingDialog;
    /**
     * Shared wait dialog, created lazily on the current activity and dropped by attach when the
     * activity changes.
     */
    ProgressDialog progress;
    DialogView dialog;
    /**
     * Holds every page shown in the current dialog. Pages are hidden, never removed.
     */
    FrameLayout container;
    View currentView;
    // 正在切换进来的页面，动画结束前为非 null
    View pendingView;
    AccountPanel panel;
    PhoneInputView phoneInputView;
    RegisterView registerView;
    FormView activeView;
    /**
     * Selects the send_code type: login when true, reg otherwise.
     */
    boolean phoneLogin;

    /**
     * Fields for registerAccount. type picks the path and is also sent to the server; phone and
     * smsCode are sent only when phone is set.
     */
    class RegisterParams {
        String userName;
        String password;
        String phone;
        String smsCode;
        int type;
    }

    /** 服务端回复 {code, message, result} */
    class ParsedResponse {
        final int code;
        final String message;
        final JSONObject result;

        /**
         * getInt throws JSONException when code is missing or not a number. A missing message
         * becomes "" and a missing result becomes null.
         */
        ParsedResponse(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            code = object.getInt("code");
            message = object.optString("message");
            result = object.optJSONObject("result");
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    /**
     * attach runs at once, but the login itself runs later from the main looper's queue.
     */
    public void login(Activity activity, SdkListener listener) {
        attach(activity);
        handler.post(new LoginTask(this, activity, listener));
    }

    /** 不自动登录，直接显示账号面板；listener 为 null 时沿用原来的回调 */
    public void switchUser(Activity activity, SdkListener listener) {
        attach(activity);
        if (listener != null) {
            loginListener = listener;
        }
        cancelled = false;
        showPanel();
    }

    public void logout(SdkListener listener) {
        // Clearing loginParams makes isLogin false. The last-account slot that performLogin checks
        // before auto login is saved as null.
        loginParams = null;
        if (session != null) {
            session.token = null;
            session.uid = null;
            session.userName = null;
            session.saveAccount(null, AccountStore.LAST_ACCOUNT_KEY);
        }
        if (listener != null) {
            // Reports success with a null bundle, even when no session exists yet.
            listener.onSuccess(null);
        }
    }

    public void setRegisterListener(SdkListener listener) {
        registerListener = listener;
    }

    public void onResume() {
        // 停止期间到达的自动登录回复已被丢弃，回来后重新请求
        if (stopped && loggingIn && pendingRequest != null) {
            // Outstanding callbacks are cancelled first. Callbacks such as LoginCallback check
            // isCancelled and drop their reply.
            BaseRequestCallback.cancelRequests();
            doLogin(pendingRequest, true);
        }
        stopped = false;
    }

    public void onStop() {
        stopped = true;
    }

    public boolean isLogin() {
        return loginParams != null;
    }

    public AccountSession getSession() {
        return session;
    }

    public LoginParams getLoginParams() {
        return loginParams;
    }

    /** 最近一次登录的 uid，存在本机 */
    public String getUid(Context context) {
        // Returns "" before any login on this device. onLoginSucceeded writes the value.
        return context.getSharedPreferences(SdkConfig.spFileUid, Context.MODE_PRIVATE).getString(SdkConfig.spKeyUid, "");
    }

    /**
     * Keys are uid, suid, token, userName and type, with token taken from accessToken. The same
     * contents go to the register and login listeners.
     */
    public static Bundle buildResultBundle(LoginParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", params.uid);
        bundle.putString("suid", params.suid);
        bundle.putString("token", params.accessToken);
        bundle.putString("userName", params.userName);
        bundle.putString("type", params.type);
        return bundle;
    }

    private void attach(Activity a) {
        // Pages, the window and the wait dialog built on the old activity are closed and dropped,
        // so the next show builds them on the new activity.
        if (activity != a) {
            resetView();
            progress = null;
        }
        activity = a;
        context = a;
        ResourceUtils.init(a);
        deviceInfo = ClientInfoStore.getInstance(a);
        // The session is tied to the application context and rebuilt only when that context
        // changes, so the in-memory token and uid survive switching activities.
        if (session == null || session.context != a.getApplicationContext()) {
            session = new AccountSession(a.getApplicationContext());
        }
    }

    /** 存储权限已有，设备号已定 */
    void performLogin(Context context, SdkListener listener) {
        loginListener = listener;
        cancelled = false;
        LoginParams last = session.loadAccount(AccountStore.LAST_ACCOUNT_KEY);
        // Auto login needs a saved last account with a non-empty token; without one the panel is
        // shown.
        if (last != null && !TextUtils.isEmpty(last.getToken())) {
            loginWithParams(last, true);
        } else {
            showPanel();
        }
    }

    /** 凭保存的 token 登录；auto 为启动时的自动登录 */
    void loginWithParams(LoginParams params, boolean auto) {
        showLoading();
        // Only auto logins are remembered for onResume to resend; a manual token login is not.
        if (auto) {
            loggingIn = true;
            pendingRequest = params;
        }
        doLogin(params, auto);
    }

    void doLogin(LoginParams request, boolean auto) {
        sendAutoLogin(SdkConfig.apiUrl, SdkConfig.apiBackupUrl, request, auto);
    }

    void doBgpLogin(String key, LoginParams request, boolean auto) {
        // Same request with the hosts swapped: the backup URL comes first and the main URL second.
        sendAutoLogin(SdkConfig.apiBackupUrl, SdkConfig.apiUrl, request, auto);
    }

    private void sendAutoLogin(String host, String backupHost, LoginParams request, boolean auto) {
        // Sends the saved token as access_token by GET along with the client info. The auto flag
        // only picks the callback class, and both get the primary URL.
        String url = host + SdkConfig.autoLoginPath;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("access_token", request.getToken());
        ClientInfoStore.getInstance(context).send(params);
        BaseRequestCallback callback = auto ? new AutoLoginCallback(this, true, request, url)
                : new AutoLoginLogCallback(this, false, request, url);
        new ApiRequester().requestWithUrls(context, url, backupHost + SdkConfig.autoLoginPath, HttpRequest.HttpMethod.GET, params, callback);
    }

    /** 406：seconds 秒后重新登录，也可以在对话框里立即登录 */
    void retryLogin(LoginParams request, boolean auto, int seconds, String tag) {
        // Replaces the wait dialog with a countdown dialog. For example, seconds = 5 confirms it
        // 5000 ms later.
        dismissLoading();
        final LoadingDialog retry = new LoadingDialog(this, activity, 0, tag, request, auto);
        loadingDialog = retry;
        retry.setMessage("登录繁忙，" + seconds + "秒后自动重新登录");
        retry.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A newer retry dialog or a cancel in the meantime turns the timer into a no-op.
                if (loadingDialog == retry && !cancelled) {
                    retry.onConfirm();
                }
            }
        }, seconds * 1000L);
    }

    /** retry：登录信息已失效，不再自动登录，请用户重新输入密码 */
    void onLoginFailed(LoginParams request, boolean autoLogin, boolean retry, String content) {
        // Ends any auto login so that onResume will not resend it.
        loggingIn = false;
        pendingRequest = null;
        dismissLoading();
        if (!TextUtils.isEmpty(content)) {
            showError(content);
        }
        if (retry) {
            // Removes the saved last account so the next performLogin shows the panel instead of
            // the stale token.
            session.saveAccount(null, AccountStore.LAST_ACCOUNT_KEY);
        }
        // The panel opens in login mode with the failed account's user name filled in. A failed
        // manual login with retry false leaves the current page as it is.
        if (autoLogin || retry) {
            showPanel();
            panel.setMode(AccountPanel.MODE_LOGIN);
            panel.userField.input.setText(request.userName);
        }
    }

    /** 登录回复里的账号；type 为登录方式（2 游客，3 token，4、6 注册），取不到 uid 或 token 时返回 false */
    boolean handleResponse(int type, JSONObject result, String token) {
        if (result == null) {
            return false;
        }
        LoginParams params = parseParams(result);
        // Example: a result with uid "7" and an empty access_token, given token "t", succeeds with
        // t. With token null it returns false and nothing is stored.
        if (TextUtils.isEmpty(params.accessToken) && token != null) {
            params.accessToken = token;
        }
        if (TextUtils.isEmpty(params.uid) || TextUtils.isEmpty(params.accessToken)) {
            return false;
        }
        // Only type 2 is stored as typeTemp; every other type counts as a normal account.
        params.type = type == 2 ? SdkConfig.typeTemp : SdkConfig.typeNormal;
        // A new registration notifies the register listener before onLoginSucceeded calls the
        // login listener.
        if (result.optBoolean("isNewReg") && registerListener != null) {
            registerListener.onSuccess(buildResultBundle(params));
        }
        onLoginSucceeded(params);
        return true;
    }

    /** 每次登录成功都经过这里 */
    void onLoginSucceeded(LoginParams params) {
        // All state and storage are written and the window is closed before the game's listener
        // runs, so isLogin is already true inside onSuccess.
        loggingIn = false;
        pendingRequest = null;
        loginParams = params;
        session.token = params.accessToken;
        session.uid = params.uid;
        session.userName = params.userName;
        // Saved twice: once in the account history and once as the last account for the next auto
        // login.
        session.saveAccount(params);
        session.saveAccount(params, AccountStore.LAST_ACCOUNT_KEY);
        session.context.getSharedPreferences(SdkConfig.spFileUid, Context.MODE_PRIVATE).edit()
                .putString(SdkConfig.spKeyUid, params.uid).apply();
        StatusReporter.setStatus(session.context, 1);//上报在线状态
        resetView();
        if (loginListener != null) {
            loginListener.onSuccess(buildResultBundle(params));
        }
    }

    private static LoginParams parseParams(JSONObject result) {
        // Missing keys become empty strings through optString. The caller sets type.
        LoginParams params = new LoginParams();
        params.uid = result.optString("uid");
        params.suid = result.optString("suid");
        params.userName = result.optString("username");
        params.accessToken = result.optString("access_token");
        return params;
    }

    /** 游客登录的回复存为 key 下的账号 */
    void saveAccount(String key, JSONObject json) {
        // Account fields come from the nested "result" object, and the temp flag comes from the
        // top level: isTempAccount "1" marks a guest account.
        LoginParams params = parseParams(json.optJSONObject("result"));
        params.type = "1".equals(json.optString("isTempAccount")) ? SdkConfig.typeTemp : SdkConfig.typeNormal;
        session.saveAccount(params, key);
    }

    @Override
    public void onLoginSuccess(JSONObject result) {
        dismissLoading();
        // Guest replies go through handleResponse as type 2. A reply without uid or token becomes
        // a failure message and brings the panel back.
        if (!handleResponse(2, result, null)) {
            onLoginMessage("游客登录失败");
        }
    }

    @Override
    public void onLoginMessage(String msg) {
        // Dismisses the wait dialog and shows the panel again, which the guest login hid when it
        // started.
        dismissLoading();
        showError(msg);
        setPanelVisible(true);
    }

    static boolean isNetworkError(String body) {
        return AccountSession.isErrorResponse(body);
    }

    /** 账号登录（type 1）或注册（4 账号，6 手机验证码） */
    void registerAccount(RegisterParams param) {
        // Type 1 posts to loginPath and any other type to regPath. type, phone and code go in the
        // query string with the client info, while user name and password go in the body.
        String path = param.type == 1 ? SdkConfig.loginPath : SdkConfig.regPath;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", String.valueOf(param.type));
        if (param.phone != null) {
            params.addQueryStringParameter("phone", param.phone);
            params.addQueryStringParameter("code", param.smsCode);
        }
        ClientInfoStore.getInstance(context).send(params);
        params.addBodyParameter("username", param.userName);
        params.addBodyParameter("password", param.password);
        new ApiRequester().requestWithUrls(context, SdkConfig.apiUrl + path, SdkConfig.apiBackupUrl + path,
                HttpRequest.HttpMethod.POST, params, new LoginCallback(this, param));
    }

    void submitRegister(RegisterParams param) {
        // The wait dialog stays up until LoginCallback dismisses it, unless that callback was
        // cancelled.
        showLoading();
        registerAccount(param);
    }

    /** 验证码：手机登录时新老号码都发，注册时已注册的号码不发 */
    void sendAuthCode(String phone) {
        showLoading();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phone);
        // The register path relies on the server to skip numbers that are already registered, as
        // the comment above says.
        params.addQueryStringParameter("type", phoneLogin ? "login" : "reg");
        ClientInfoStore.getInstance(context).send(params);
        new ApiRequester().requestWithUrls(context, SdkConfig.apiUrl + "oauth2/send_code", SdkConfig.apiBackupUrl + "oauth2/send_code",
                HttpRequest.HttpMethod.POST, params, new SendAuthCodeCallback(this, phone));
    }

    void onAuthCodeSent(String phone, boolean sent) {
        // Always switches to the register page and fills in the phone. The status line changes
        // only when the code was sent.
        showRegisterView();
        registerView.phoneView.input.setText(phone);
        if (sent) {
            showStatus("验证码已发送至" + phone);
        }
    }

    boolean isValidAccount(String userName, int mode) {
        // History mode skips the check. Otherwise the name must be 3 to 20 ASCII letters or
        // digits, so "ab" fails and "abc123" passes.
        return mode == AccountPanel.MODE_HISTORY || userName.matches("[A-Za-z0-9]{3,20}");
    }

    boolean isValidPassword(String password) {
        // Checks length only: 6 to 20 characters of any kind.
        return password.length() >= 6 && password.length() <= 20;
    }

    boolean isValidPhone(String phone) {
        // A 1 followed by ten digits: 12345678901 passes, 2345 fails.
        return phone.matches("1\\d{10}");
    }

    boolean isValidSmsCode(String code) {
        // Four to six digits only.
        return code.matches("\\d{4,6}");
    }

    ArrayList<LoginParams> getAccountList() {
        accountList = session.loadAccounts();
        return accountList;
    }

    void showError(String msg) {
        UiUtils.showShortToast(context, msg);
    }

    void showStatus(String msg) {
        // Does nothing until the register page has been built.
        if (registerView != null) {
            registerView.statusView.setText(msg);
        }
    }

    void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    void showLoading() {
        // Cannot be cancelled by the user, so every path that shows it must also dismiss it.
        if (progress == null) {
            progress = new ProgressDialog(activity);
            progress.setMessage("请稍候...");
            progress.setCancelable(false);
        }
        progress.show();
    }

    void dismissLoading() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /** 页面切换中不理返回键 */
    boolean isBusy() {
        // showView sets pendingView, and AnimationEndTask clears it when the fade ends.
        return pendingView != null;
    }

    /** 关闭登录窗口和加载框，下次登录重新建窗口 */
    void resetView() {
        // Drops every page reference so the next show builds a fresh dialog. The wait dialog
        // itself is kept for reuse.
        dismissLoading();
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        panel = null;
        phoneInputView = null;
        registerView = null;
        activeView = null;
        currentView = null;
        pendingView = null;
    }

    /** 重试对话框被关掉：放弃这次自动登录，回到面板 */
    void resetState() {
        // Gives up the auto login so onResume will not resend it, then returns to the panel.
        loggingIn = false;
        pendingRequest = null;
        showPanel();
    }

    /** false：面板让位给游客登录；true：面板回来 */
    void setPanelVisible(boolean visible) {
        if (visible) {
            showPanel();
            return;
        }
        // Hides the window rather than dismissing it, so the same panel can come back if the guest
        // login fails.
        if (dialog != null) {
            dialog.hide();
        }
        showLoading();
        session.tempLogin(this);
    }

    void showPanel() {
        // The panel is reused until resetView or attach drops it.
        if (panel == null) {
            panel = new AccountPanel(activity, new AccountPanelListener(this));
        }
        showView(panel.getView());
    }

    void showPhoneLoginPanel() {
        // The flag is set before the page is shown, and sendAuthCode reads it later.
        phoneLogin = true;
        showPhoneInputView();
    }

    void showRegisterPanel() {
        phoneLogin = false;
        showRegisterView();
    }

    void showPhoneInputView() {
        if (phoneInputView == null) {
            phoneInputView = new PhoneInputView(activity, new PhoneSubmitListener(this));
        }
        activeView = phoneInputView;
        showView(phoneInputView.getView());
    }

    void showRegisterView() {
        if (registerView == null) {
            registerView = new RegisterView(activity, new SmsRegisterListener(this));
        }
        activeView = registerView;
        showView(registerView.getView());
    }

    /** 在登录窗口里换到 view，旧页面淡出 */
    private void showView(View view) {
        // The window and its container are built on first use, with the back key wired to
        // CancelListener.
        if (dialog == null) {
            dialog = new DialogView(activity);
            dialog.setBackListener(new CancelListener(this));
            container = new FrameLayout(activity);
            dialog.setContentView(container);
        }
        // Within one window a page is added once and afterwards only made visible again.
        if (view.getParent() == null) {
            container.addView(view);
        }
        view.setVisibility(View.VISIBLE);
        View from = currentView;
        currentView = view;
        // Showing the page that is already current skips the fade. Otherwise the old page fades
        // out over 200 ms, and pendingView stays set until the animation listener finishes.
        if (from != null && from != view) {
            pendingView = view;
            Animation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(200);
            fade.setAnimationListener(new AnimationEndListener(this, from, view));
            from.startAnimation(fade);
        }
        dialog.show();
    }
}
