/*
 * Stand-in for the game's server (accounts, billing, versions, data service), which is not served
 * to this project: a small HTTP server on 127.0.0.1 that answers from the request and its own
 * state. Tests and the examples start it; pointSdkAt() sets SdkConfig's URL fields to it. Each
 * part of the SDK adds its endpoints with route().
 */
package com.rennonix.server;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.info.ClientInfoStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameServer {
	/** One endpoint: answers a request from its parameters and the server's state. */
	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final List<NameValuePair> queryPairs = new ArrayList<NameValuePair>();
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(String json) {
			return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	public final String clientId;
	public final String clientKey;
	private final HttpServer server;
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	/** Paths of the requests received, in order. */
	public final List<String> requests = new ArrayList<String>();

	public GameServer(String clientId, String clientKey) throws IOException {
		this.clientId = clientId;
		this.clientKey = clientKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
	}

	public GameServer route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
		return this;
	}

	public GameServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Points every SDK host at this server. */
	public GameServer pointSdkAt() {
		SdkConfig.apiHttpsUrl = baseUrl();
		SdkConfig.apiHttpUrl = baseUrl();
		SdkConfig.apiBackupUrl = baseUrl();
		SdkConfig.apiUrl = baseUrl();
		SdkConfig.dcsUrl = baseUrl();
		return this;
	}

	/** True when the request carries a sign made with this server's client key. */
	public boolean signed(Request request) {
		return ClientInfoStore.sign(request.queryPairs, clientKey).equals(request.get("sign"));
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Request request = new Request(path);
		parse(exchange.getRequestURI().getRawQuery(), request, true);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(body.toString(StandardCharsets.UTF_8), request, false);
		exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
		synchronized (requests) {
			requests.add(path);
		}
		Reply reply;
		try {
			Endpoint endpoint = routes.get(path);
			reply = endpoint == null ? new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8))
					: endpoint.handle(request);
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
		// HEAD: the length of the body a GET would get, and no body
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
		}
		exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(reply.body);
		}
		out.close();
	}

	private static void parse(String text, Request request, boolean query) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			request.params.put(name, value);
			if (query) {
				request.queryPairs.add(new BasicNameValuePair(name, value));
			}
		}
	}
}
