/*
 * Stand-in for the game's data service (event log), which is not served to this project: checks
 * each batch's signature the way EventLogger makes it and keeps what it got.
 */
package com.rennonix.server;

import com.rennonix.sdk.utils.QueryStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DataApi {
	/** The data objects of the batches that passed the signature check, in order. */
	public final List<JSONObject> batches = new ArrayList<JSONObject>();

	public static DataApi install(GameServer server) {
		DataApi api = new DataApi();
		server.route("", api::log);
		return api;
	}

	private GameServer.Reply log(GameServer.Request request) throws Exception {
		String data = request.get("data");
		String flag = QueryStringUtils.digest(data + request.get("time") + "YOUR_SIGN_KEY").toLowerCase();
		if (data.isEmpty() || !flag.equals(request.get("flag"))) {
			return GameServer.Reply.json("{\"code\":0,\"msg\":\"bad sign\"}");
		}
		JSONObject batch = new JSONObject(data).getJSONObject("data");
		synchronized (batches) {
			batches.add(batch);
		}
		return GameServer.Reply.json("{\"code\":1,\"msg\":\"ok\"}");
	}
}
