/*
 * Base for account tests. Each test gets a new LoginController, a started GameServer with
 * AccountApi installed, client "cid"/"ckey" in both AppCredentials and ClientInfoStore, and an
 * activity with storage permission. Helpers drive the login panel by view id names resolved
 * through ResourceUtils and wait by idling the main looper between checks. Recorder turns listener
 * callbacks into strings such as "success:<userName>" and keeps the last bundle so tests can read
 * uid or token from it. register chains openPanel, the switch to the register form, ticking the
 * agreement and a submit.
 */
package com.rennonix.sdk.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.rennonix.sdk.AppCredentials;
import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.utils.RsaUtils;
import com.rennonix.sdk.utils.webview.WebViewDialogManager;
import com.rennonix.server.AccountApi;
import com.rennonix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A fresh controller, a started account server and an activity with the storage permission. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    /**
     * A null success bundle gives plain "success", as logout yields; otherwise the userName from
     * the bundle is appended.
     */
    static class Recorder implements SdkListener {
        final List<String> events = new ArrayList<String>();
        Bundle last;

        public void onSuccess(Bundle bundle) {
            last = bundle;
            events.add(bundle == null ? "success" : "success:" + bundle.getString("userName"));
        }

        public void onFailure(int code, String msg) {
            events.add("failure:" + msg);
        }

        public void onCancel() {
            events.add("cancel");
        }
    }

    GameServer server;
    AccountApi api;
    Activity activity;
    LoginController lc;
    final Recorder game = new Recorder();

    @Before
    public void setUp() throws Exception {
        // The controller is reset before the server starts so no state from an earlier test
        // reaches the new server.
        newController();
        server = AccountApi.install(new GameServer("cid", "ckey")).start().pointSdkAt();
        api = AccountApi.installed;
        RsaUtils.keyValue = api.publicKey;
        AppCredentials.clientId = "cid";
        AppCredentials.clientKey = "ckey";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClientInfoStore.getInstance(activity).clientId = "cid";
        ClientInfoStore.getInstance(activity).clientKey = "ckey";
        ClientInfoStore.getInstance(activity).appVersion = "1.0"; // the test manifest has no versionName
        // Must run before any click, which resolves view ids through ResourceUtils.getId.
        ResourceUtils.init(activity);
    }

    /** As after a restart of the game. */
    void newController() throws Exception {
        Field field = LoginController.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Nulling the static field makes the following getInstance build a new controller.
        field.set(null, null);
        lc = LoginController.getInstance();
    }

    @After
    public void tearDown() {
        // The web view is held in static fields, so it is released here before the server goes
        // away.
        WebViewDialogManager.release();
        server.stop();
    }

    /**
     * At most 500 rounds of one looper idle and a 10 ms sleep, about five seconds, then a final
     * idle; unlike TestSupport.await it fails by assertion only after the rounds run out.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts a login and waits for the account panel. */
    void openPanel() throws InterruptedException {
        lc.login(activity, game);
        // Both conditions are needed: the panel is created before the dialog shows.
        await(() -> lc.panel != null && lc.dialog.isShowing());
    }

    void click(View root, String id) {
        root.findViewById(ResourceUtils.getId(id)).performClick();
    }

    /** Fills the panel and submits it. */
    void submit(String user, String password) {
        lc.panel.userField.input.setText(user);
        lc.panel.passField.input.setText(password);
        click(lc.panel.getView(), "login_submit");
    }

    void awaitEvent(String event) throws InterruptedException {
        await(() -> game.events.contains(event));
    }

    /** Registers user through the panel and returns its uid. */
    String register(String user) throws InterruptedException {
        openPanel();
        click(lc.panel.getView(), "login_switch");
        lc.panel.agreementBox.setChecked(true);
        submit(user, "secret1");
        // Waits for the game listener's success for this user; game.last is then that callback's
        // bundle, which supplies uid.
        awaitEvent("success:" + user);
        return game.last.getString("uid");
    }
}
