/*
 * Stand-in for the game server's version service, which is not served to this project: answers
 * service/version/get_info from its own version record and serves the APK file that record names,
 * whole or, for a resumed download (Range: bytes=N-), from byte N on.
 */
package com.rennonix.server;

import com.rennonix.sdk.SdkConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateApi {
	public static final String APK_PATH = "download/update.apk";

	/** The newest version the server knows; no file means it knows none. */
	public static class Version {
		public int versionCode;
		public String versionName = "";
		public String content = "";
		public String md5 = "";
		public boolean forceUpdate;
		public File file;
	}

	/** The record of the server last installed on; tests and examples set it. */
	public static Version version = new Version();

	public static GameServer install(final GameServer server) {
		version = new Version();
		server.route(SdkConfig.versionInfoPath, request -> {
			Version v = version;
			if (v.file == null || request.get("pkg_name").isEmpty()) {
				return GameServer.Reply.json(new JSONObject().put("code", 404)
						.put("message", "no version for '" + request.get("pkg_name") + "'").toString());
			}
			JSONObject result = new JSONObject().put("version_code", v.versionCode).put("version_name", v.versionName)
					.put("content", v.content).put("md5", v.md5).put("force_update", v.forceUpdate ? 1 : 0)
					.put("download_url", server.baseUrl() + APK_PATH);
			return GameServer.Reply.json(new JSONObject().put("code", 300).put("result", result).toString());
		});
		server.route(APK_PATH, request -> {
			byte[] data = Files.readAllBytes(version.file.toPath());
			String range = request.headers.get("range");
			if (range == null || !range.startsWith("bytes=")) {
				return new GameServer.Reply(200, "application/vnd.android.package-archive", data);
			}
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from >= data.length) {
				GameServer.Reply reply = new GameServer.Reply(416, "text/plain", new byte[0]);
				reply.headers.put("Content-Range", "bytes */" + data.length);
				return reply;
			}
			GameServer.Reply reply = new GameServer.Reply(206, "application/vnd.android.package-archive",
					Arrays.copyOfRange(data, from, data.length));
			reply.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			return reply;
		});
		return server;
	}
}
