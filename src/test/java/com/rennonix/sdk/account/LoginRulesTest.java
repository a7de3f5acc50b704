/*
 * Checks how the login callbacks, the SMS code request and the input checks turn server replies
 * and typed values into toasts, saved-account changes and game events, using the panel, session
 * and server from AccountTestBase. Every case resets ShadowToast first, so the latest toast can
 * only come from that case. Login and SMS replies are fed straight into the callbacks' onSuccess,
 * while the panel cases press the real buttons and read what is shown. The last test reads
 * SydidStore values back after clearing its files.
 */
package com.rennonix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.account.core.AccountStore;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class LoginRulesTest extends AccountTestBase {
    /**
     * Wraps a JSON body with the given code and message in an HTTP 200 reply; result is the string
     * "[]", not an array, so reply(406, "busy") carries code 406 and message "busy" only.
     */
    static ResponseInfo<String> reply(int code, String message) throws Exception {
        return new ResponseInfo<String>(200, new JSONObject().put("code", code).put("message", message).put("result", "[]").toString());
    }

    /**
     * Stores an account with the fixed token "old-token" under the last-account key and returns
     * those same params, so each callback gets the request that matches what is saved; calling it
     * before every case puts back an account that a previous case removed.
     */
    LoginParams saved(String user) {
        LoginParams params = new LoginParams();
        params.userName = user;
        params.accessToken = "old-token";
        lc.session.saveAccount(params, AccountStore.LAST_ACCOUNT_KEY);
        return params;
    }

    @Test
    public void autoLoginRepliesFollowTheCodeTable() throws Exception {
        openPanel();
        // Each row is the reply code, the expected toast, and whether the saved last account must
        // be gone afterwards: 401, 404 and 405 clear it, while 400, 403 and 406 keep it.
        Object[][] cases = {
                { 400, "错误请求，请重新登录 400", false }, { 401, "登录信息已过期，请重新登录", true },
                { 403, "访问失败，请重新登录 403", false }, { 404, "登录信息已过期，请重新登录 404", true },
                { 405, "您已修改密码，请重新登录", true }, { 406, "登录繁忙，请您稍后再尝试登录", false } };
        for (Object[] c : cases) {
            // Both callback classes run every row and must agree; the first is built with true and
            // the second with false.
            for (boolean auto : new boolean[] { true, false }) {
                ShadowToast.reset();
                LoginParams request = saved("ivan01");
                BaseRequestCallback callback = auto ? new AutoLoginCallback(lc, true, request, "http://127.0.0.1/")
                        : new AutoLoginLogCallback(lc, false, request, "http://127.0.0.1/");
                // The message "busy" holds no seconds in parentheses, so code 406 shows its toast
                // instead of scheduling a retry.
                callback.onSuccess(reply((Integer) c[0], "busy"));
                assertEquals(c[0] + " " + auto, c[1], ShadowToast.getTextOfLatestToast());
                assertEquals(c[0] + " " + auto, c[2], lc.session.loadAccount(AccountStore.LAST_ACCOUNT_KEY) == null);
                // The user name field still holds the saved name after every failure, whether or
                // not the account was cleared.
                assertEquals("ivan01", lc.panel.userField.text());
            }
        }
        // A body that is not JSON, such as a portal page, gives the network-failure text, a
        // newline and then the raw body.
        new AutoLoginCallback(lc, true, saved("ivan01"), "").onSuccess(new ResponseInfo<String>(200, "<html>portal</html>"));
        assertEquals("登录失败，请检查网络\n<html>portal</html>", ShadowToast.getTextOfLatestToast());
        // Code 0 with a result object logs in; the reply carries no token, so the session keeps
        // the token from the saved request.
        new AutoLoginCallback(lc, true, saved("ivan01"), "").onSuccess(new ResponseInfo<String>(200,
                "{\"code\":0,\"message\":\"\",\"result\":{\"uid\":\"7\",\"username\":\"ivan01\"}}"));
        // Exactly one event reached the game, so none of the twelve failures above (six codes, two
        // callbacks each) produced one.
        assertEquals("[success:ivan01]", game.events.toString());
        assertEquals("old-token", lc.getSession().token);
    }

    @Test
    public void busyReplyRetriesAfterTheSecondsInItsMessage() throws Exception {
        String uid = register("judy01");
        LoginParams request = lc.getLoginParams();
        lc.switchUser(activity, game);
        // None of these gives a positive wait: a number at the start, a non-number, zero and an
        // empty message all show the busy toast and open no loading dialog.
        for (String message : new String[] { "(30) busy", "busy (x)", "busy (0)", "" }) {
            ShadowToast.reset();
            new AutoLoginCallback(lc, true, request, "").onSuccess(reply(406, message));
            assertEquals(message, "登录繁忙，请您稍后再尝试登录", ShadowToast.getTextOfLatestToast());
            assertNull(lc.loadingDialog);
        }
        ShadowToast.reset();
        // With "(30)" at the end, the callback shows the loading dialog instead of a toast and
        // schedules another login.
        new AutoLoginCallback(lc, true, request, "").onSuccess(reply(406, "busy (30)"));
        assertTrue(lc.loadingDialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Request count taken before the delay, so the first request after it can be picked out by
        // index.
        int requests = server.requests.size();
        // After 29 seconds of main-looper time nothing has been sent; the 2 seconds that follow
        // pass the 30-second mark and the request goes out.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(requests, server.requests.size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The retried login is the second game event, and game.last must carry the uid of the
        // account registered above.
        await(() -> game.events.size() == 2);
        assertEquals(uid, game.last.getString("uid"));
        assertEquals("service/user/auto_login", server.requests.get(requests));
    }

    @Test
    public void sendCodeRepliesShowTheirText() throws Exception {
        register("13900000009");
        lc.switchUser(activity, game);
        // Opens phone registration, whose view holds the status line read below.
        click(lc.panel.getView(), "login_phone_reg");
        // These go through the real request path: a malformed number, the number registered above,
        // a new number, then that new number again, which the server limits.
        String[][] fromServer = { { "123", "手机号格式错误" }, { "13900000009", "该手机号已被注册" },
                { "13900000008", "验证码已发送至13900000008" }, { "13900000008", "请求频率限制" } };
        for (String[] c : fromServer) {
            ShadowToast.reset();
            lc.sendAuthCode(c[0]);
            // The request has finished once the progress view is hidden.
            await(() -> !lc.progress.isShowing());
            // Some replies appear as a toast and others only in the registration view's status
            // line, so the check reads whichever one was used.
            String shown = ShadowToast.getTextOfLatestToast() == null ? lc.registerView.statusView.getText().toString()
                    : ShadowToast.getTextOfLatestToast();
            assertEquals(c[1], shown);
        }
        // Rows are code, message and expected toast: -4, -3 and an unknown code use fixed texts
        // whatever the message, -2 shows its message, but a message of "{}" falls back to the
        // rate-limit text.
        Object[][] bodies = { { -4, "", "短信发送失败" }, { -3, "", "等待时间过期" }, { 9, "", "获取验证失败：未知错误" },
                { -2, "稍后再试", "稍后再试" }, { -2, "{}", "请求频率限制" } };
        for (Object[] c : bodies) {
            ShadowToast.reset();
            new SendAuthCodeCallback(lc, "13900000007").onSuccess(reply((Integer) c[0], (String) c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A body that is not JSON and a null reply both end in the same generic failure toast.
        new SendAuthCodeCallback(lc, "13900000007").onSuccess(new ResponseInfo<String>(200, "oops"));
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
        // Reset so the next check cannot pass on the toast left by the line before.
        ShadowToast.reset();
        new SendAuthCodeCallback(lc, "13900000007").onSuccess(null);
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksRejectWhatTheirRulesSay() throws Exception {
        openPanel();
        // User names must be 3 to 20 letters or digits, so "ab" (2 characters) and "a_b_c"
        // (underscores) fail; passwords must be 6 to 20 characters, so 5 and 21 characters fail.
        String[][] panel = { { "ab", "secret1", "用户名格式不对\n请输入3-20位字母或数字" },
                { "a_b_c", "secret1", "用户名格式不对\n请输入3-20位字母或数字" }, { "abc", "12345", "密码格式不对\n请输入6-20位字符" },
                { "abc", "123456789012345678901", "密码格式不对\n请输入6-20位字符" } };
        for (String[] c : panel) {
            ShadowToast.reset();
            submit(c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        lc.showRegisterPanel();
        // Each row breaks one field of phone, SMS code and password while the others stay valid:
        // an empty number or a 10-digit one starting with 2, an empty, non-digit or 3-digit code,
        // and an empty or 5-character password.
        String[][] sms = { { "", "123456", "secret1", "手机号为空" }, { "2380000000", "123456", "secret1", "手机号格式不对" },
                { "13800000003", "", "secret1", "请输入短信验证码" }, { "13800000003", "12a", "secret1", "短信验证码格式不对" },
                { "13800000003", "123", "secret1", "短信验证码格式不对" }, { "13800000003", "123456", "", "请输入密码" },
                { "13800000003", "123456", "12345", "密码格式不对" } };
        for (String[] c : sms) {
            ShadowToast.reset();
            lc.registerView.phoneView.input.setText(c[0]);
            lc.registerView.smsView.input.setText(c[1]);
            lc.registerView.passwordView.input.setText(c[2]);
            click(lc.registerView.getView(), "reg_submit");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        lc.showPhoneLoginPanel();
        click(lc.phoneInputView.getView(), "phone_submit");
        // The phone login panel refuses an empty number.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Not one case above reached the server, so every check fires before a request is made.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void sydidStoreReadsBackWhatItSaved() throws Exception {
        SydidStore store = new SydidStore(activity);
        // Starts with no stored files, so the first lookup finds nothing.
        store.clearFiles();
        assertNull(store.fetchSydid("key1"));
        store.saveEncoded("sydid-1", "key1");
        assertEquals("sydid-1", store.fetchSydid("key1"));
        // Once a value is saved, a key that was never written gives an empty string rather than
        // null.
        assertEquals("", store.fetchSydid("key2"));
        // saveEncoded alone leaves loadSydid returning null; after saveToAll it returns the new
        // value.
        assertNull(store.loadSydid());
        store.saveToAll("sydid-2");
        assertEquals("sydid-2", store.loadSydid());
    }
}
