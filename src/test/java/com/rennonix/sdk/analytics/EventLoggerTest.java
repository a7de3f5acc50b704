/*
 * Exercises EventLogger's upload and cache rules, once against a local GameServer and once through
 * SendLogCallback directly. Each event name has its own cache file in the app's files directory. A
 * batch the server does not accept stays in that file and is sent again with the next event of the
 * same name. Only a code-1 reply for a known event removes the file and cancels the callback's
 * timer.
 */
package com.rennonix.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rennonix.sdk.TestSupport;
import com.rennonix.sdk.utils.FileUtils;
import com.rennonix.server.GameServer;
import com.rennonix.xutils.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The cache file for one event name, for example "logFile_online" for "online".
	 */
	private File cache(String name) {
		return new File(context.getFilesDir(), "logFile_" + name);
	}

	@Test
	public void refusedBatchStaysCachedAndMergesWithTheNextEvent() throws Exception {
		List<JSONObject> posted = new ArrayList<JSONObject>();
		// Route "" answers every path; each upload's "data" field is parsed and its inner "data"
		// object kept, under a lock because uploads arrive on other threads.
		GameServer server = new GameServer("cid", "ckey").route("", r -> {
			synchronized (posted) {
				posted.add(new JSONObject(r.get("data")).getJSONObject("data"));
			}
			return GameServer.Reply.json("{\"code\":0}");
		}).start().pointSdkAt();
		try {
			EventLogger.logEvent(context, EventLogger.eventSelectServer);
			TestSupport.await(() -> posted.size() == 1);
			// A code-0 reply does not count as accepted, so the batch stays cached.
			assertTrue(cache("select_server").exists());
			EventLogger.roleName = "hero";
			EventLogger.logEvent(context, EventLogger.eventSelectServer);
			TestSupport.await(() -> posted.size() == 2);

			JSONObject batch = posted.get(1);
			JSONArray events = batch.getJSONArray("select_server");
			assertEquals(2, events.length());
			// The older event has now been sent twice, so its retry is 2; the new one is on its
			// first try.
			assertEquals(2, events.getJSONObject(0).getInt("retry"));
			assertEquals(1, events.getJSONObject(1).getInt("retry"));
			assertEquals("hero", events.getJSONObject(1).getString("roleName"));
			// Shared fields such as os sit once in the common object and not in each event.
			assertEquals("android", batch.getJSONObject("common").getString("os"));
			assertFalse(events.getJSONObject(1).has("os"));
			// The cache file holds the whole upload, and its data field equals the batch just
			// sent.
			assertEquals(batch.toString(), new JSONObject(FileUtils.readFile(cache("select_server").getPath())).getJSONObject("data").toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void onlyCodeOneForAKnownEventDeletesTheCache() throws Exception {
		// Rows are event name, reply body and expected file state: code 1, as a number or a
		// string, deletes for "online" and "create_role"; code 0, no code, an empty body, non-JSON
		// and the unknown name "other" keep the file.
		String[][] cases = { { "online", "{\"code\":1}", "deleted" }, { "create_role", "{\"code\":\"1\"}", "deleted" },
				{ "online", "{\"code\":0}", "kept" }, { "online", "{}", "kept" }, { "online", "", "kept" },
				{ "online", "not json", "kept" }, { "other", "{\"code\":1}", "kept" } };
		for (String[] c : cases) {
			// A fresh file before each case, so "kept" and "deleted" always start from an existing
			// cache.
			FileUtils.writeFile("{}", cache(c[0]).getPath());
			Timer timer = new Timer();
			new SendLogCallback(c[0], timer, context).onSuccess(new ResponseInfo<String>(200, c[1]));
			boolean cancelled = false;
			try {
				// Scheduling on a cancelled Timer throws IllegalStateException, which shows
				// whether the callback cancelled it; the cancel afterwards stops the timer thread
				// in the cases where it did not.
				timer.schedule(new TimerTask() {
					public void run() {
					}
				}, 60000);
				timer.cancel();
			} catch (IllegalStateException e) {
				cancelled = true;
			}
			assertEquals(c[0] + " " + c[1], c[2], cache(c[0]).exists() ? "kept" : "deleted");
			// The timer is cancelled exactly in the cases that delete the file.
			assertEquals(c[2].equals("deleted"), cancelled);
		}
	}
}
