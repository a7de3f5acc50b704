/*
 * One purchase: server, whole-number amount, product name, callback info.
 */
package com.rennonix.sdk;

/**
 * 支付商品信息
 */
public class ProductInfo {
	public String serverId = "";
	public int money;
	public String productName = "";
	public String callbackInfo = "";
}
