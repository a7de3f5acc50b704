/*
 * Drives the account panel through registration and through password, automatic, history, quick,
 * guest and phone-code logins against the local account API, plus input errors, double-back
 * cancel, logout and the forgot-password web page. Each test uses AccountTestBase's helpers and
 * checks game listener events by their position in Recorder.events, the controller's session and
 * login params, and which paths the server received. A separate Recorder set as register listener
 * shows whether a flow counted as a registration: it must stay at one entry when a later login
 * reuses the account.
 */
package com.rennonix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.account.view.PhoneInputView;
import com.rennonix.sdk.account.view.RegisterView;
import com.rennonix.sdk.utils.webview.ProgressWebView;
import com.rennonix.sdk.utils.webview.WebViewDialogManager;
import com.rennonix.server.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;

public class LoginFlowTest extends AccountTestBase {
    @Test
    public void registersThenLogsInWithPassword() throws Exception {
        Recorder reg = new Recorder();
        // The register listener hears only the registration; after the password login its count is
        // still one.
        lc.setRegisterListener(reg);
        String uid = register("alice01");
        assertEquals("[success:alice01]", reg.events.toString());
        assertTrue(lc.isLogin());
        assertEquals(game.last.getString("token"), lc.getSession().token);
        assertEquals(uid, lc.getUid(activity));

        lc.logout(null);
        openPanel();
        submit("alice01", "secret1");
        // Index 1 is the password login; index 0 was the registration's success.
        await(() -> game.events.size() == 2);
        assertEquals("success:alice01", game.events.get(1));
        assertEquals(uid, lc.getLoginParams().uid);
        assertEquals(1, reg.events.size());
    }

    @Test
    public void logsInAutomaticallyOnNextStart() throws Exception {
        String uid = register("bob001");
        // A new controller and a new activity act as a restart; login must then pass through
        // service/user/auto_login with no panel created.
        newController();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lc.login(activity, game);
        await(() -> game.events.size() == 2);
        assertEquals("success:bob001", game.events.get(1));
        assertEquals(uid, game.last.getString("uid"));
        assertNull(lc.panel);
        assertTrue(server.requests.contains("service/user/auto_login"));
    }

    @Test
    public void logsInWithAnAccountPickedFromHistory() throws Exception {
        String uid = register("carl01");
        lc.switchUser(activity, game);
        // switchUser reopens the panel, so a second account can be registered while the first
        // stays in the history.
        click(lc.panel.getView(), "login_switch");
        lc.panel.agreementBox.setChecked(true);
        submit("dana01", "secret1");
        await(() -> game.events.size() == 2);

        lc.switchUser(activity, game);
        click(lc.panel.getView(), "login_history");
        // With two accounts known, item 1 of the history list is the first account, which the
        // field check confirms before submitting.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("carl01", lc.panel.userField.input.getText().toString());
        click(lc.panel.getView(), "login_submit");
        await(() -> game.events.size() == 3);
        assertEquals("success:carl01", game.events.get(2));
        assertEquals(uid, lc.getLoginParams().uid);
    }

    @Test
    public void quickRegistersAndLogsIn() throws Exception {
        Recorder reg = new Recorder();
        lc.setRegisterListener(reg);
        openPanel();
        // Quick login invents the user; its name is read from the register listener's bundle, and
        // exactly one image is expected in external media afterwards.
        click(lc.panel.getView(), "login_quick");
        await(() -> game.events.size() == 1);
        String user = reg.last.getString("userName");
        assertEquals("[success:" + user + "]", game.events.toString());
        assertTrue(server.requests.contains("oauth2/login"));
        try (android.database.Cursor pictures = activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, pictures.getCount());
        }

        lc.logout(null);
        openPanel();
        // A second quick login reuses the same user and is not counted as a new registration.
        click(lc.panel.getView(), "login_quick");
        await(() -> game.events.size() == 2);
        assertEquals("success:" + user, game.events.get(1));
        assertEquals(1, reg.events.size());
    }

    @Test
    public void logsInAsTheDevicesGuest() throws Exception {
        openPanel();
        click(lc.panel.getView(), "login_guest");
        await(() -> game.events.size() == 1);
        assertEquals(SdkConfig.typeTemp, game.last.getString("type"));
        String uid = game.last.getString("uid");

        lc.logout(null);
        openPanel();
        click(lc.panel.getView(), "login_guest");
        await(() -> game.events.size() == 2);
        // The guest uid is tied to the device, so logging in as guest again returns the same uid.
        assertEquals(uid, game.last.getString("uid"));

        // a portal page instead of the key: the loading ends and the panel comes back
        server.route("oauth2/sykey", r -> GameServer.Reply.html("<html>portal</html>"));
        lc.logout(null);
        openPanel();
        click(lc.panel.getView(), "login_guest");
        await(() -> !lc.progress.isShowing() && lc.dialog.isShowing());
        assertEquals("<html>portal</html>", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPhoneRegistersByCodeThenLogsInByCode() throws Exception {
        Recorder reg = new Recorder();
        lc.setRegisterListener(reg);
        String phone = "13800000001";
        openPanel();
        click(lc.panel.getView(), "login_phone_reg");
        RegisterView rv = lc.registerView;
        rv.phoneView.input.setText(phone);
        click(rv.getView(), "reg_send");
        // The server records each sent code in api.sms keyed by phone; waiting for the progress
        // dialog to close too ensures the send has finished.
        await(() -> api.sms.containsKey(phone) && !lc.progress.isShowing());
        rv.smsView.input.setText(api.sms.get(phone));
        rv.passwordView.input.setText("secret1");
        click(rv.getView(), "reg_submit");
        awaitEvent("success:" + phone);
        assertEquals("[success:" + phone + "]", reg.events.toString());
        String uid = game.last.getString("uid");

        lc.logout(null);
        openPanel();
        click(lc.panel.getView(), "login_phone");
        PhoneInputView pv = lc.phoneInputView;
        pv.phoneView.input.setText(phone);
        pv.agreementView.setChecked(true);
        // Cleared so the code read below is the one sent by this login, not the registration's.
        api.sms.clear();
        click(pv.getView(), "phone_submit");
        // A phone already registered still lands on the register view, prefilled with the number;
        // the new password "another1" still yields the old uid, so the code acts as a login.
        await(() -> lc.activeView == lc.registerView && lc.registerView != null);
        rv = lc.registerView;
        assertEquals(phone, rv.phoneView.text());
        rv.smsView.input.setText(api.sms.get(phone));
        rv.passwordView.input.setText("another1");
        click(rv.getView(), "reg_submit");
        await(() -> game.events.size() == 2);
        assertEquals(uid, game.last.getString("uid"));
        assertEquals(1, reg.events.size());
    }

    @Test
    public void badInputAndRefusalsShowTheirMessageAndKeepThePanel() throws Exception {
        openPanel();
        // Empty user name, unknown user, then registering without the agreement each only toast;
        // the panel stays the current view.
        submit("", "secret1");
        awaitToast("请输入用户名");
        submit("nobody1", "secret1");
        awaitToast("用户名或密码错误");
        click(lc.panel.getView(), "login_switch");
        submit("erin01", "secret1");
        awaitToast("请您确认是否同意《用户协议守则》");
        assertTrue(lc.dialog.isShowing() && lc.currentView == lc.panel.getView());

        click(lc.panel.getView(), "login_phone");
        // A ten-digit number starting with 2 is refused as badly formatted.
        lc.phoneInputView.phoneView.input.setText("2380000000");
        click(lc.phoneInputView.getView(), "phone_submit");
        awaitToast("手机号格式不对");
        lc.phoneInputView.phoneView.input.setText("13800000002");
        click(lc.phoneInputView.getView(), "phone_submit");
        awaitToast("请您确认是否同意《Acme用户协议守则》");
        lc.phoneInputView.agreementView.setChecked(true);
        click(lc.phoneInputView.getView(), "phone_submit");
        await(() -> lc.activeView == lc.registerView);
        // Picks a code that surely differs from the one sent: "654321" if the sent code is
        // "123456", otherwise "123456".
        lc.registerView.smsView.input.setText(api.sms.get("13800000002").equals("123456") ? "654321" : "123456");
        lc.registerView.passwordView.input.setText("secret1");
        click(lc.registerView.getView(), "reg_submit");
        awaitToast("验证码错误");
        assertTrue(lc.dialog.isShowing() && lc.currentView == lc.registerView.getView());
        // No listener callback fired during any of the refusals.
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void switchesUserLogsOutAndCancelsOnADoubleBack() throws Exception {
        register("fay001");
        lc.switchUser(activity, game);
        assertTrue(lc.dialog.isShowing());
        lc.dialog.onBackPressed();
        Thread.sleep(700);
        // Presses 700 ms apart do not count as a double back; the next press right after this one
        // does, and cancels.
        lc.dialog.onBackPressed();
        assertFalse(game.events.contains("cancel"));
        lc.dialog.onBackPressed();
        assertEquals("cancel", game.events.get(1));

        lc.switchUser(activity, game);
        submit("fay001", "secret1");
        await(() -> game.events.size() == 3);
        assertEquals("success:fay001", game.events.get(2));
        Recorder out = new Recorder();
        lc.logout(out);
        // A logout listener gets one success with a null bundle, and the session token and login
        // params are cleared.
        assertEquals("[success]", out.events.toString());
        assertFalse(lc.isLogin());
        assertNull(lc.getSession().token);
        assertNull(lc.getLoginParams());
        int requests = server.requests.size();
        openPanel();
        // Opening the panel after logout sends no request, so no automatic login is attempted.
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void forgotPasswordPageShowsAndItsButtonsActOnTheWebView() throws Exception {
        openPanel();
        click(lc.panel.getView(), "login_forgot");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressWebView web = WebViewDialogManager.webView;
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertTrue(dialog.isShowing() && url.startsWith(server.baseUrl() + "pwd/reset/index?"));
        // The loaded URL is fetched over real HTTP from the local server and must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        shadow.pushEntryToHistory(url);
        // Two history entries let button 1 go back exactly once.
        shadow.pushEntryToHistory(server.baseUrl() + "pwd/reset/next");
        WebViewDialogManager.bottomBar.findViewById(1).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        View refresh = WebViewDialogManager.bottomBar.findViewById(3);
        // Button 3 reloads and starts an animation on itself; after page-load callbacks and a
        // fresh load plus one idle, the animation is cleared.
        refresh.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(refresh.getAnimation() != null);
        shadow.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(server.baseUrl() + "pwd/reset/next");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(refresh.getAnimation());
        // Button 4 loads the first reset URL again.
        WebViewDialogManager.bottomBar.findViewById(4).performClick();
        assertEquals(url, shadow.getLastLoadedUrl());
        // The top bar's button 5 closes the dialog and nulls the static web view.
        WebViewDialogManager.topBar.findViewById(5).performClick();
        assertFalse(dialog.isShowing());
        assertNull(WebViewDialogManager.webView);

        // The support button opens a new web view at page/wap/kefu on the same server.
        click(lc.panel.getView(), "login_kefu");
        assertTrue(shadowOf(WebViewDialogManager.webView).getLastLoadedUrl().startsWith(server.baseUrl() + "page/wap/kefu?"));
    }
}
