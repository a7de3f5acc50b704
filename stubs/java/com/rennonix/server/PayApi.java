/*
 * Stand-in for the billing part of the game's server, which is not served to this project: pay
 * types, order creation, order result and the H5 pay page an order links to. Orders are kept in
 * memory and nothing ever pays them, so the order result is never code 10000 (paid).
 */
package com.rennonix.server;

import com.rennonix.sdk.info.ClientInfoStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayApi {
	/** Whether an oauth_token belongs to a logged-in account; the login sets it. */
	public static Predicate<String> tokenCheck = token -> false;
	/** pay_type → display ("0": hidden), listed in this order. */
	public static final Map<Integer, String> types = new LinkedHashMap<Integer, String>();
	/** order id → pay_type, for the orders created. */
	public static final Map<String, Integer> orders = new LinkedHashMap<String, Integer>();

	public static GameServer install(final GameServer server) {
		types.clear();
		orders.clear();
		types.put(1, "1");
		types.put(2, "0");
		types.put(3, "1");
		types.put(4, "1");
		types.put(5, "1");
		server.route("service/pay/type", request -> {
			if (!authorized(server, request)) {
				return GameServer.Reply.json("{\"code\":-1,\"message\":\"not logged in\"}");
			}
			StringBuilder json = new StringBuilder("[");
			for (Map.Entry<Integer, String> type : types.entrySet()) {
				json.append(json.length() > 1 ? "," : "").append("{\"pay_type\":").append(type.getKey())
						.append(",\"display\":\"").append(type.getValue()).append("\"}");
			}
			return GameServer.Reply.json(json.append("]").toString());
		});
		server.route("service/pay/order", request -> {
			if (!authorized(server, request)) {
				return GameServer.Reply.html(errorPage("not logged in"));
			}
			int type = Integer.parseInt(request.get("pay_type"));
			if (!types.containsKey(type) || Integer.parseInt(request.get("pay_money")) <= 0) {
				return GameServer.Reply.html(errorPage("bad order"));
			}
			String orderId = "P" + (orders.size() + 1);
			orders.put(orderId, type);
			if (type != 1) {
				return new GameServer.Reply(200, "text/plain; charset=utf-8", (server.baseUrl() + "pay/h5?orderId=" + orderId).getBytes());
			}
			// WeChat app-pay fields, signed as the pay request WeChat would check
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("appid", "wx" + server.clientId));
			data.add(new BasicNameValuePair("partnerid", orderId));
			data.add(new BasicNameValuePair("prepayid", "prepay_" + orderId));
			data.add(new BasicNameValuePair("package", "Sign=WXPay"));
			data.add(new BasicNameValuePair("noncestr", Long.toHexString(System.nanoTime())));
			data.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
			StringBuilder json = new StringBuilder("{\"result\":0,\"data\":{");
			for (NameValuePair pair : data) {
				json.append("\"").append(pair.getName()).append("\":\"").append(pair.getValue()).append("\",");
			}
			json.append("\"sign\":\"").append(ClientInfoStore.sign(data, server.clientKey)).append("\"}}");
			return GameServer.Reply.json(json.toString());
		});
		server.route("service/pay/result", request -> {
			if (!authorized(server, request)) {
				return GameServer.Reply.json("{\"code\":-1,\"message\":\"not logged in\"}");
			}
			if (!orders.containsKey(request.get("orderId"))) {
				return GameServer.Reply.json("{\"code\":-10002,\"message\":\"order not found\"}");
			}
			return GameServer.Reply.json("{\"code\":10001,\"message\":\"unpaid\"}");
		});
		server.route("pay/h5", request -> GameServer.Reply.html("<html><body><h3>H5 pay (stand-in)</h3><p>order "
				+ request.get("orderId") + (orders.containsKey(request.get("orderId")) ? ": unpaid" : ": not found") + "</p></body></html>"));
		return server;
	}

	/** Signed with the client key (callback_info is added after the client signs) and logged in. */
	private static boolean authorized(GameServer server, GameServer.Request request) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (NameValuePair pair : request.queryPairs) {
			if (!"callback_info".equals(pair.getName())) {
				pairs.add(pair);
			}
		}
		return ClientInfoStore.sign(pairs, server.clientKey).equals(request.get("sign")) && tokenCheck.test(request.get("oauth_token"));
	}

	private static String errorPage(String message) {
		return "<html><body><b><span>error</span><h3>" + message + "</h3></b></body></html>";
	}
}
