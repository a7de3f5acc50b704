/*
 * Stores accounts in a private SharedPreferences file. Each value goes through
 * QueryStringUtils.encrypt on write and decrypt on read, with the file name as the second
 * argument. The account list is one JSON array under a fixed key and is rewritten whole on every
 * save. Single accounts are JSON objects under keys chosen by the caller. toJson and fromJson
 * carry the same five fields, so a password set on LoginParams is not saved and reads back empty.
 */
package com.rennonix.sdk.account.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.utils.QueryStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的账号：登录过的账号列表（新的在前）和按 key 保存的单个账号，如上次登录的账号。
 * 存的是账号、uid 与 token，不存密码，整体加密后写入 SharedPreferences
 */
public class AccountStore {
	public static final String LAST_ACCOUNT_KEY = "last_account";
	private static final String LIST_KEY = "account_list";

	public final Context context;

	public AccountStore(Context context) {
		this.context = context;
	}

	/** 放到账号列表最前面，同名的旧记录去掉 */
	public void saveAccount(LoginParams params) {
		ArrayList<LoginParams> list = loadAccounts();
		// The match ignores case, so saving "Bob" after "bob" removes the old entry and puts "Bob"
		// alone at the front.
		LoginParams old = findAccount(list, params.userName);
		if (old != null) {
			list.remove(old);
		}
		list.add(0, params);
		JSONArray array = new JSONArray();
		for (LoginParams item : list) {
			array.put(toJson(item));
		}
		write(LIST_KEY, array.toString());
	}

	/** params 为 null 时删除 key 下的账号 */
	public void saveAccount(LoginParams params, String key) {
		write(key, params == null ? null : toJson(params).toString());
	}

	public LoginParams loadAccount(String key) {
		String text = read(key);
		try {
			// A missing key gives null, and text that does not parse as JSON also gives null
			// instead of throwing.
			return text == null ? null : fromJson(new JSONObject(text));
		} catch (Exception e) {
			return null;
		}
	}

	public ArrayList<LoginParams> loadAccounts() {
		ArrayList<LoginParams> list = new ArrayList<LoginParams>();
		String text = read(LIST_KEY);
		try {
			// A missing list reads as an empty array. If parsing fails part way through, the
			// entries read before the failure are kept and the rest are lost.
			JSONArray array = new JSONArray(text == null ? "[]" : text);
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static LoginParams findAccount(List<LoginParams> list, String userName) {
		if (list != null) {
			for (LoginParams params : list) {
				// A null userName argument never matches, because equalsIgnoreCase(null) is false.
				// Entries that come from fromJson always have a non-null userName.
				if (params.userName.equalsIgnoreCase(userName)) {
					return params;
				}
			}
		}
		return null;
	}

	private static JSONObject toJson(LoginParams params) {
		JSONObject json = new JSONObject();
		try {
			json.put("userName", params.userName);
			json.put("uid", params.uid);
			json.put("suid", params.suid);
			json.put("accessToken", params.accessToken);
			json.put("type", params.type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private static LoginParams fromJson(JSONObject json) {
		LoginParams params = new LoginParams();
		// optString gives an empty string for a missing key, which matches the LoginParams
		// defaults.
		params.userName = json.optString("userName");
		params.uid = json.optString("uid");
		params.suid = json.optString("suid");
		params.accessToken = json.optString("accessToken");
		params.type = json.optString("type");
		return params;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(SdkConfig.spFileUser, Context.MODE_PRIVATE);
	}

	private String read(String key) {
		String value = prefs().getString(key, null);
		return value == null ? null : QueryStringUtils.decrypt(value, SdkConfig.spFileUser);
	}

	private void write(String key, String value) {
		if (value == null) {
			// A null value removes the key, so saveAccount(null, key) forgets that account. apply
			// writes to disk asynchronously.
			prefs().edit().remove(key).apply();
		} else {
			prefs().edit().putString(key, QueryStringUtils.encrypt(value, SdkConfig.spFileUser)).apply();
		}
	}
}
