/*
 * Exercises the SDK entry object end to end under Robolectric against a locally started GameServer
 * that has the account and data APIs installed. setUp starts and targets the server, swaps in the
 * account API's RSA public key, grants storage permission and calls init with client "cid"/"ckey"
 * and channel "ch1", so every test begins with one init callback already recorded. The shared
 * listener turns each callback into a word in heard, which tests compare as a string. Reported
 * events are read back through event, received and find, which search the batches DataApi keeps
 * and merge each batch's common fields into the event found.
 */
package com.rennonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rennonix.sdk.account.LoginController;
import com.rennonix.sdk.analytics.StatusReporter;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.utils.RsaUtils;
import com.rennonix.server.AccountApi;
import com.rennonix.server.DataApi;
import com.rennonix.server.GameServer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XSDKTest {
	private GameServer server;
	private DataApi data;
	private Activity game;
	private final XSDK sdk = XSDK.getInstance();
	/**
	 * Callbacks in arrival order as "success", "failure <code>" or "cancel"; comparing toString
	 * means "[success]" asserts exactly one callback so far.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final SdkListener listener = new SdkListener() {
		public void onSuccess(Bundle bundle) {
			heard.add("success");
		}

		public void onFailure(int code, String msg) {
			heard.add("failure " + code);
		}

		public void onCancel() {
			heard.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		// The same GameServer gets the account routes first and the data routes next, and is
		// started and targeted only after both are installed.
		server = AccountApi.install(new GameServer("cid", "ckey"));
		data = DataApi.install(server);
		server.start().pointSdkAt();
		// The SDK's RSA key is replaced by the installed account API's public key before init
		// sends anything.
		RsaUtils.keyValue = AccountApi.installed.publicKey;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Granted on the application's shadow before init so the grant is in place for every SDK
		// call.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		InitInfo info = new InitInfo();
		info.clientId = "cid";
		info.clientKey = "ckey";
		info.channel = "ch1";
		sdk.init(game, info, listener);
	}

	@After
	public void tearDown() {
		// Stopping here lets the next setUp start its own server.
		server.stop();
	}

	/** The newest event of that name in the first batch the data service received. */
	private JSONObject event(String name) throws Exception {
		// Polls through TestSupport.await, which idles the main looper and fails after 15 seconds,
		// then reads the event again once it has appeared.
		TestSupport.await(() -> received(name) != null);
		return received(name);
	}

	private JSONObject received(String name) {
		try {
			return find(name);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Batches are scanned in the order the list holds them and the first batch containing the name
	 * wins, even if a later batch holds a newer event of that name.
	 */
	private JSONObject find(String name) throws org.json.JSONException {
		// Holds the list's monitor while iterating, and the lifecycle test clears the same list
		// between reports.
		synchronized (data.batches) {
			for (JSONObject batch : data.batches) {
				if (batch.has(name)) {
					org.json.JSONArray events = batch.optJSONArray(name); // a batch still cached merges with the next
					JSONObject event = events.optJSONObject(events.length() - 1);
					JSONObject common = batch.optJSONObject("common");
					for (java.util.Iterator<String> keys = common.keys(); keys.hasNext();) {
						String key = keys.next();
						// Common keys are written into the stored event itself, overwriting any
						// same-named field; repeated lookups put the same values again, so they
						// agree.
						event.put(key, common.opt(key));
					}
					return event;
				}
			}
		}
		// No batch carries the name yet; event keeps polling on null, and the lifecycle test
		// asserts null.
		return null;
	}

	@Test
	public void initKeepsClientAndChannelAndRecordsOpenApp() throws Exception {
		assertEquals("[success]", heard.toString());
		assertEquals("ckey", AppCredentials.clientKey);
		assertEquals("cid", ClientInfoStore.getInstance(game).clientId);
		assertEquals("ch1", ChannelPrefs.getChannelId(game));
		JSONObject open = event("open_game");
		assertEquals("ch1", open.getString("channelId"));
		assertEquals(ClientInfoStore.getInstance(game).deviceId, open.getString("did"));
		assertEquals("cid", open.getString("gameId"));
		// retry "1" is expected on the open_game event this first batch carries.
		assertEquals("1", open.getString("retry"));
	}

	@Test
	public void firstChannelStaysAndRawChannelFollowsTheLatest() {
		// Saving "ch2", then "null", then "" must leave the first channel "ch1" and the raw
		// channel "ch2", so neither "null" nor the empty string replaces a saved value.
		ChannelPrefs.saveChannel(game, "ch2");
		ChannelPrefs.saveChannel(game, "null");
		ChannelPrefs.saveChannel(game, "");
		ClientInfoStore store = ClientInfoStore.getInstance(game);
		store.putCommonParams(new com.rennonix.xutils.http.RequestParams());
		assertEquals("ch1", store.channelId);
		assertEquals("ch2", store.channelIdRaw);
	}

	@Test
	public void logRecordsServerRoleAndLevel() throws Exception {
		// One bundle is reused and only grows, so by LEVEL_UP it holds server, role id, role name
		// and level; the test reads roleId from the level event to show this.
		Bundle bundle = new Bundle();
		bundle.putString(XSDK.LOG_KEY_SERVERID, "s9");
		sdk.log(game, XSDK.SELECT_SERVER, bundle);
		bundle.putString(XSDK.LOG_KEY_ROLEID, "r1");
		bundle.putString(XSDK.LOG_KEY_ROLENAME, "hero");
		sdk.log(game, XSDK.CREATE_ROLE, bundle);
		bundle.putString(XSDK.LOG_KEY_LEVEL, "7");
		sdk.log(game, XSDK.LEVEL_UP, bundle);
		assertEquals("s9", event("select_server").getString("serverId"));
		assertEquals("hero", event("create_role").getString("roleName"));
		JSONObject level = event("role_level_change");
		assertEquals("7", level.getString("roleLevel"));
		assertEquals("r1", level.getString("roleId"));
	}

	@Test
	public void loginGoesOnlineAndLifecycleStatusesMapToReports() throws Exception {
		sdk.login(game, listener);
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("login_guest")).performClick();
		// Two entries: init's success plus the login result.
		TestSupport.await(() -> heard.size() == 2);
		JSONObject online = event("online");
		assertEquals("1", online.getString("status"));
		assertTrue(AccountApi.installed.isToken(LoginController.getInstance().getSession().token));
		assertEquals(online.getString("uid"), LoginController.getInstance().getLoginParams().uid);

		// each lifecycle call sets the status the next five-minute report sends
		Constructor<?> task = Class.forName("com.rennonix.sdk.analytics.StatusReporter$StatusTask").getDeclaredConstructor(android.content.Context.class);
		task.setAccessible(true);
		String[] expected = { "1", "2", "0" };
		Runnable[] calls = { () -> sdk.onResume(game), () -> sdk.onStop(game), () -> sdk.release(game) };
		for (int i = 0; i < calls.length; i++) {
			// Clearing before each lifecycle call ensures the online event found belongs to this
			// round.
			data.batches.clear();
			calls[i].run();
			((Runnable) task.newInstance(game)).run();
			assertEquals(expected[i], event("online").getString("status"));
		}
		data.batches.clear();
		// Status 5 maps to no report: after a 300 ms wait and one looper idle, no online event may
		// have arrived.
		StatusReporter.setStatus(game, 5);
		((Runnable) task.newInstance(game)).run();
		Thread.sleep(300);
		// With an always-true condition the loop body never runs, so this only idles the main
		// looper once.
		TestSupport.await(() -> true);
		assertNull(received("online"));
	}

	@Test
	public void exitDialogButtonsReachTheListener() {
		sdk.showExitDialog(game, listener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Positive button adds a second success; the negative button below adds cancel.
		TestSupport.await(() -> heard.size() == 2);
		sdk.showExitDialog(game, listener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.await(() -> heard.size() == 3);
		assertEquals("[success, success, cancel]", heard.toString());
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
