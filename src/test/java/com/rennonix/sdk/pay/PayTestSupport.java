/*
 * Provides the pay tests with a running GameServer carrying the account and pay APIs, a game
 * activity with XSDK initialised for it, and a guest login, plus helpers that wait, open started
 * activities and find views. server() must run before game(), whose InitInfo copies the server's
 * client id and key, and login needs that game. await is how every step waits for HTTP answers,
 * which arrive on other threads while the main looper is advanced by hand.
 */
package com.rennonix.sdk.pay;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennonix.sdk.InitInfo;
import com.rennonix.sdk.ProductInfo;
import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.account.LoginController;
import com.rennonix.sdk.activity.SdkActivity;
import com.rennonix.sdk.pay.handler.PayProcessor;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.utils.RsaUtils;
import com.rennonix.server.AccountApi;
import com.rennonix.server.GameServer;
import com.rennonix.server.PayApi;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game side of the pay tests: server stand-in, game activity, login, waiting. */
public class PayTestSupport {
    public static GameServer server() throws Exception {
        // The pay API is installed on the server that already carries the account API, and
        // pointSdkAt aims the SDK at this server.
        GameServer server = PayApi.install(AccountApi.install(new GameServer("client7", "key7"))).start().pointSdkAt();
        // The SDK gets the account API's public key, and the pay API accepts exactly the tokens
        // the account API reports as its own.
        RsaUtils.keyValue = AccountApi.installed.publicKey;
        PayApi.tokenCheck = AccountApi.installed::isToken;
        return server;
    }

    /** The game's activity, with the SDK initialised for the server. */
    public static Activity game(GameServer server) {
        // setup() takes the activity through create, start and resume before XSDK is initialised
        // with it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        InitInfo info = new InitInfo();
        info.clientId = server.clientId;
        info.clientKey = server.clientKey;
        info.channel = "test";
        XSDK.getInstance().init(game, info, null);
        return game;
    }

    /** The one place the pay tests log in: as the device's guest, through the account panel. */
    public static void login(Activity game) throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Heard heard = new Heard();
        LoginController.getInstance().login(game, heard);
        // The login panel shows as a dialog, and its guest button logs in.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("login_guest")).performClick();
        // Returns only once the listener hears success; if login fails, last holds a failure text
        // and the await assertion fails.
        await(() -> "success".equals(heard.last));
    }

    public static ProductInfo product() {
        ProductInfo info = new ProductInfo();
        info.serverId = "s1";
        info.money = 6;
        info.productName = "60 gems";
        info.callbackInfo = "role=42";
        return info;
    }

    /** Runs the main looper (and its clock) until the condition holds; HTTP answers come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds, each running 100 ms of looper time and sleeping 20 ms of real time
        // so other threads can deliver; that is up to 25 s on the looper clock and 5 s of sleep.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** Creates the SDK activity the game was last asked to start. */
    public static SdkActivity openNext(Activity game) throws InterruptedException {
        // Peeks so the intent is not taken until one exists, then takes it, so the following call
        // sees the next started activity.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    public static String text(Activity activity, String id) {
        View view = activity.findViewById(ResourceUtils.getId(id));
        // Null when the page has no view with this id.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    public static String string(Activity activity, String name) {
        return activity.getString(ResourceUtils.getString(name));
    }

    /** The button of a pay method on the method page, or null. */
    public static View method(View root, int type) {
        // Each method button is tagged with its PayProcessor; the search is depth-first and
        // returns the first match in child order.
        if (root.getTag() instanceof PayProcessor && ((PayProcessor) root.getTag()).getType() == type) {
            return root;
        }
        // The loop runs only for a ViewGroup, so a leaf view ends its branch.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = method(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the game's listener heard last. */
    public static class Heard implements SdkListener {
        /**
         * Null until a callback arrives; each one overwrites it, so onFailure(0, "x") leaves
         * "failure 0 x".
         */
        public String last;

        public void onSuccess(Bundle bundle) {
            last = "success";
        }

        public void onFailure(int code, String message) {
            last = "failure " + code + " " + message;
        }

        public void onCancel() {
            last = "cancel";
        }
    }
}
