/*
 * Client id, key and channel given to init, empty by default.
 */
package com.rennonix.sdk;

/**
 * 初始化参数：游戏client信息与渠道
 */
public class InitInfo {
	public String clientId = "";
	public String clientKey = "";
	public String channel = "";
}
