/*
 * Holder for one account's input and login result. Every field starts as an empty string rather
 * than null.
 */
package com.rennonix.sdk.account.base;

/**
 * 登录账号信息：账号、密码与登录结果
 */
public class LoginParams {
	public String userName = "";
	public String password = "";
	public String uid = "";
	public String suid = "";
	public String accessToken = "";
	public String type = "";

	public String getToken() {
		return accessToken;
	}
}
