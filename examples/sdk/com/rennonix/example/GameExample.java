/*
 * Plays a whole game session against the SDK in a Robolectric test. A local GameServer with
 * account, pay, update and data handlers is started and the SDK is pointed at it. GameActivity
 * initialises the SDK in onCreate and forwards its lifecycle calls. The test then logs in as a
 * guest, reports server, role and level events, pays through the web method, declines an update
 * and exits, tapping each SDK dialog itself. Every call gets a Printer that records and prints the
 * outcome, and await pumps the main looper until that outcome or the awaited view appears.
 */
package com.rennonix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rennonix.sdk.InitInfo;
import com.rennonix.sdk.ProductInfo;
import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.activity.SdkActivity;
import com.rennonix.sdk.pay.handler.PayProcessor;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.utils.RsaUtils;
import com.rennonix.server.AccountApi;
import com.rennonix.server.DataApi;
import com.rennonix.server.GameServer;
import com.rennonix.server.PayApi;
import com.rennonix.server.UpdateApi;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game that calls the SDK, with Robolectric as its Android host and the game server stand-in on
 * 127.0.0.1; the player's taps are done here. Prints what each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/** The game's Activity: the SDK calls a game makes. */
	public static class GameActivity extends Activity {
		/**
		 * The client id and key here match the pair the test's GameServer is built with, and init
		 * runs before any other SDK call in run().
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			InitInfo info = new InitInfo();
			info.clientId = "game1";
			info.clientKey = "key1";
			info.channel = "example";
			XSDK.getInstance().init(this, info, new Printer("init"));
		}

		@Override
		protected void onResume() {
			super.onResume();
			XSDK.getInstance().onResume(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			XSDK.getInstance().onStop(this);
		}

		/**
		 * The SDK is released before the Activity's own teardown runs.
		 */
		@Override
		protected void onDestroy() {
			XSDK.getInstance().release(this);
			super.onDestroy();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			XSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Stores the latest outcome in result so that await can poll for it. result stays null until
	 * one of the three callbacks fires.
	 */
	static class Printer implements SdkListener {
		final String call;
		String result;

		Printer(String call) {
			this.call = call;
		}

		public void onSuccess(Bundle bundle) {
			// A null bundle prints as a bare onSuccess.
			print("onSuccess " + (bundle == null ? "" : bundle));
		}

		public void onFailure(int code, String msg) {
			print("onFailure(" + code + ", " + msg + ")");
		}

		public void onCancel() {
			print("onCancel");
		}

		private void print(String text) {
			result = text;
			System.out.println(call + " -> " + text);
		}
	}

	@Test
	public void run() throws Exception {
		// Handlers are installed by wrapping. UpdateApi, PayApi and AccountApi each take the
		// server and return it for the next install, and the DataApi is kept so its batches can be
		// read at the end.
		GameServer server = AccountApi.install(PayApi.install(UpdateApi.install(new GameServer("game1", "key1"))));
		DataApi data = DataApi.install(server);
		server.start().pointSdkAt();
		// The SDK's RSA key and the pay handler's token check are both tied to the account
		// handler, so logins and orders are checked against the same server.
		RsaUtils.keyValue = AccountApi.installed.publicKey;
		PayApi.tokenCheck = AccountApi.installed::isToken;
		// Storage permission is granted up front, because the login flow starts from it.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PackageInfo installed = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
		// The installed version code 1 sits below the versionCode 2 that UpdateApi offers later,
		// and the package meta-data carries the channel under SdkConfig.packageHdKey.
		installed.versionCode = 1;
		installed.applicationInfo.metaData = new Bundle();
		installed.applicationInfo.metaData.putString(SdkConfig.packageHdKey, "example");

		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		XSDK sdk = XSDK.getInstance();

		Printer login = new Printer("login");
		sdk.login(game, login);
		// Login shows a dialog. The test waits for it, taps the guest button and then waits for
		// the listener.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("login_guest")).performClick(); // the player logs in as guest
		await(() -> login.result != null);

		// One Bundle grows across the three events, so each later log also carries the keys set
		// before it. LEVEL_UP sends server, role id, role name and level.
		Bundle role = new Bundle();
		role.putString(XSDK.LOG_KEY_SERVERID, "s1");
		sdk.log(game, XSDK.SELECT_SERVER, role);
		role.putString(XSDK.LOG_KEY_ROLEID, "r1");
		role.putString(XSDK.LOG_KEY_ROLENAME, "hero");
		sdk.log(game, XSDK.CREATE_ROLE, role);
		role.putString(XSDK.LOG_KEY_LEVEL, "2");
		sdk.log(game, XSDK.LEVEL_UP, role);

		Printer pay = new Printer("pay");
		ProductInfo product = new ProductInfo();
		product.serverId = "s1";
		product.money = 6;
		product.productName = "60 gems";
		product.callbackInfo = "role=r1";
		sdk.pay(game, product, pay);
		// pay starts an SdkActivity, which openNext builds from the game's next started intent.
		// The method buttons on it are found by their PayProcessor tag.
		SdkActivity payPage = openNext(game);
		await(() -> method(payPage.getWindow().getDecorView(), 4) != null);
		method(payPage.getWindow().getDecorView(), 4).performClick(); // the player picks the web pay
		// The web method starts an activity whose intent carries a data URI.
		// getNextStartedActivity consumes that intent, so the later openNext sees the one after
		// it.
		await(() -> shadowOf(game).peekNextStartedActivity() != null && shadowOf(game).peekNextStartedActivity().getData() != null);
		System.out.println("pay -> order page " + shadowOf(game).getNextStartedActivity().getDataString());
		// After the resume the SDK starts one more activity. openNext opens it, and only then does
		// the pay listener get its result.
		controller.pause().resume(); // back in the game from the order page
		openNext(game);
		await(() -> pay.result != null);

		// A 4096-byte zero-filled temp file becomes the package that UpdateApi offers as version
		// 2, named 1.1.
		File apk = File.createTempFile("update", ".apk");
		Files.write(apk.toPath(), new byte[4096]);
		UpdateApi.version.file = apk;
		UpdateApi.version.versionCode = 2;
		UpdateApi.version.versionName = "1.1";
		Printer update = new Printer("checkUpdate");
		sdk.checkUpdate(game, update);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		System.out.println("checkUpdate -> update dialog for version " + UpdateApi.version.versionName);
		Dialog updateDialog = ShadowDialog.getLatestDialog();
		// Cancelling the update dialog raises an alert. Its negative button must also be tapped
		// before the listener reports.
		updateDialog.findViewById(ResourceUtils.getId("update_cancel")).performClick(); // not now
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> update.result != null);

		Printer exit = new Printer("showExitDialog");
		sdk.showExitDialog(game, exit);
		// The exit confirmation is an AlertDialog whose positive button is tapped. Its result is
		// not awaited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Destroying the activity runs onStop and release. The test then waits for at least six
		// batches at the data service.
		controller.pause().stop().destroy();
		await(() -> data.batches.size() >= 6);
		System.out.println("data service received:");
		for (JSONObject batch : data.batches) {
			// Prints only each batch's top-level key names with "common" removed. When common
			// comes first or last, the comma it leaves is also dropped, so ["common","login"]
			// prints ["login"].
			System.out.println("  " + batch.names().toString().replace("\"common\"", "").replace("[,", "[").replace(",]", "]"));
		}
		server.stop();
	}

	/**
	 * Waits until the game starts an activity, then consumes that intent and builds an SdkActivity
	 * from it through its full setup.
	 */
	static SdkActivity openNext(Activity game) throws InterruptedException {
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The button of a pay method on the method page, or null. */
	static View method(View root, int type) {
		// Depth-first search: a view matches when its tag is a PayProcessor of the given type, and
		// the first match in child order wins.
		if (root.getTag() instanceof PayProcessor && ((PayProcessor) root.getTag()).getType() == type) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = method(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 rounds. Each round advances the main looper's clock by 50 ms and sleeps
		// 10 ms of real time so that server threads can answer. If the condition never holds, it
		// returns without error and a later step sees the missing state.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// A final idle runs whatever the last round's callbacks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
