/*
 * Stand-in for the account part of the game's server (not served to this project): accounts and
 * tokens, quick register, guest accounts by device, SMS auth codes, and the password-reset and
 * customer-service pages. It answers from the request and the state below; it makes its own RSA
 * key pair, whose public key the SDK must be given (RsaUtils.keyValue).
 */
package com.rennonix.server;

import com.rennonix.sdk.utils.QueryStringUtils;
import com.rennonix.server.GameServer.Reply;
import com.rennonix.server.GameServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class AccountApi {
	static class Account {
		String uid;
		String username;
		String password;
	}

	/** The API most recently installed. */
	public static AccountApi installed;

	public final String publicKey;
	/** Texts "sent" by SMS, by phone number: what the user would read on the phone. */
	public final Map<String, String> sms = new HashMap<String, String>();
	private final KeyPair keys;
	private final GameServer server;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Map<String, Account> quickByDevice = new HashMap<String, Account>();
	private final Map<String, Account> guestByDevice = new HashMap<String, Account>();
	private final Map<String, Account> guestBySydid = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> codeSentAt = new HashMap<String, Long>();

	private AccountApi(GameServer server) throws Exception {
		this.server = server;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	public static GameServer install(GameServer server) throws Exception {
		AccountApi api = new AccountApi(server);
		installed = api;
		server.route("oauth2/login", api::login);
		server.route("oauth2/reg", api::register);
		server.route("service/user/auto_login", api::autoLogin);
		server.route("oauth2/random_reg", api::quickRegister);
		server.route("oauth2/sykey", api::sykey);
		server.route("oauth2/temp_login", api::guestLogin);
		server.route("oauth2/send_code", api::sendCode);
		server.route("pwd/reset/index", r -> api.page(r, "找回密码"));
		server.route("page/wap/kefu", r -> api.page(r, "客服中心"));
		return server;
	}

	/** Whether the token is one this server issued (the billing stand-in asks). */
	public synchronized boolean isToken(String token) {
		return tokens.containsKey(token);
	}

	private synchronized Reply login(Request r) throws Exception {
		if (!server.signed(r)) {
			return reply(403, "签名错误", null);
		}
		Account account = accounts.get(r.get("username"));
		if (account == null || !account.password.equals(r.get("password"))) {
			return reply(3911, "用户名或密码错误", null);
		}
		return reply(300, "", session(account, false));
	}

	/** type 4: user name and password; type 6: phone and auth code (a known phone just logs in). */
	private synchronized Reply register(Request r) throws Exception {
		if (!server.signed(r)) {
			return reply(403, "签名错误", null);
		}
		String name = r.get("username");
		if ("6".equals(r.get("type"))) {
			String phone = r.get("phone");
			if (!r.get("code").equals(codes.get(phone))) {
				return reply(3002, "验证码错误", null);
			}
			codes.remove(phone);
			codeSentAt.remove(phone);
			if (accounts.containsKey(phone)) {
				return reply(300, "", session(accounts.get(phone), false));
			}
			name = phone;
		} else if (accounts.containsKey(name)) {
			return reply(3001, "用户名已存在", null);
		}
		return reply(300, "", session(create(name, r.get("password")), true));
	}

	private synchronized Reply autoLogin(Request r) throws Exception {
		if (!server.signed(r)) {
			return reply(403, "", null);
		}
		Account account = tokens.get(r.get("access_token"));
		if (account == null) {
			return reply(401, "", null);
		}
		return reply(300, "", session(account, false));
	}

	/** The device id comes RSA-encrypted with the public key; the password goes back encrypted with the private key. */
	private synchronized Reply quickRegister(Request r) throws Exception {
		String inner = new String(Base64.getDecoder().decode(r.get("temp_account")), "UTF-8");
		String device = new String(rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), Base64.getMimeDecoder().decode(inner)), "UTF-8");
		Account account = quickByDevice.get(device);
		boolean isNew = account == null;
		if (isNew) {
			account = create("u" + (10000000 + random.nextInt(90000000)), "p" + (1000000 + random.nextInt(9000000)));
			quickByDevice.put(device, account);
		}
		JSONObject result = session(account, isNew);
		result.put("pwd", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), account.password.getBytes("UTF-8"))));
		return reply(300, "", result);
	}

	private Reply sykey(Request r) throws Exception {
		if (!server.signed(r)) {
			return Reply.json("{\"error\":\"sign\"}");
		}
		return Reply.json(new JSONObject().put("sykey", QueryStringUtils.hash(r.get("did") + server.clientKey)).toString());
	}

	/** A known sydid keeps its guest; otherwise the device's guest, made on first use. */
	private synchronized Reply guestLogin(Request r) throws Exception {
		if (!server.signed(r)) {
			return reply(403, "签名错误", null);
		}
		Account account = guestBySydid.get(r.get("sydid"));
		if (account == null) {
			account = guestByDevice.get(r.get("did"));
		}
		boolean isNew = account == null;
		if (isNew) {
			account = create("guest" + (accounts.size() + 1), "");
			guestByDevice.put(r.get("did"), account);
		}
		String sydid = QueryStringUtils.hash(account.uid + "sydid");
		guestBySydid.put(sydid, account);
		return reply(300, "", session(account, isNew).put("sydid", sydid));
	}

	/** 0 sent, -1 bad phone, -2 asked again within a minute of an unused code, -5 registering a phone that has an account. */
	private synchronized Reply sendCode(Request r) throws Exception {
		if (!server.signed(r)) {
			return reply(403, "签名错误", null);
		}
		String phone = r.get("phone");
		Long last = codeSentAt.get(phone);
		if (!phone.matches("1\\d{10}")) {
			return reply(-1, "", null);
		} else if ("reg".equals(r.get("type")) && accounts.containsKey(phone)) {
			return reply(-5, "", null);
		} else if (last != null && System.currentTimeMillis() - last < 60000) {
			return reply(-2, "", null);
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		codeSentAt.put(phone, System.currentTimeMillis());
		sms.put(phone, code);
		return reply(0, "", null);
	}

	/** A page with one link of each kind the SDK's web dialog handles itself. */
	private Reply page(Request r, String title) {
		if (!server.signed(r)) {
			return new Reply(403, "text/html; charset=utf-8", "<html><body>签名错误</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		String base = server.baseUrl();
		String[][] links = { { "ssjjsy://close", "关闭" }, { "ssjjsy://back", "返回" }, { "4399://close", "关闭" },
				{ "4399://back", "返回" }, { "mqqwpa://im/chat?chat_type=wpa&uin=10000", "QQ客服" },
				{ base + "user/logout.php", "退出" }, { "4399://bindphone_close", "暂不绑定" },
				{ "ssjjsy://bind_phone", "绑定手机" }, { "ssjjsy://logout", "注销帐号" }, { "sms:10000", "短信客服" },
				{ base + "pwd/reset/index?m_type=change_pwd", "修改密码" }, { "mailto:kefu@gamesdk.example", "邮件" },
				{ "tel:10000", "电话" }, { "geo:0,0", "地址" }, { base + "error.html", "出错页" } };
		StringBuilder html = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>");
		for (String[] link : links) {
			html.append("<p><a href=\"").append(link[0]).append("\">").append(link[1]).append("</a></p>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	private Account create(String username, String password) {
		Account account = new Account();
		account.uid = String.valueOf(100000 + accounts.size());
		account.username = username;
		account.password = password;
		accounts.put(username, account);
		return account;
	}

	private JSONObject session(Account account, boolean isNew) throws Exception {
		String token = QueryStringUtils.hash(account.uid + random.nextLong());
		tokens.put(token, account);
		return new JSONObject().put("uid", account.uid).put("suid", "s" + account.uid).put("username", account.username)
				.put("access_token", token).put("isNewReg", isNew);
	}

	private static Reply reply(int code, String message, JSONObject result) throws Exception {
		return Reply.json(new JSONObject().put("code", code).put("message", message)
				.put("result", result == null ? new JSONObject() : result).toString());
	}

	private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

}
