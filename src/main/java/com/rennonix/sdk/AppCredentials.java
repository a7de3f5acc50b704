/*
 * Holds process-wide mutable settings as static fields: the RSA public key, the debug switch, and
 * the client id and key that XSDK.init overwrites from its InitInfo.
 */
package com.rennonix.sdk;

/**
 * 应用凭证
 */
public class AppCredentials {
	//RSA公钥
	public static String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCRS+HvNGnf/7sKlum5u2kfH1JPYNd+1U2DffYfcl1nv03hPO5GQK+4gb/F6KHEF2hASTgc86Dil01LYB7FflIWNticfdaUgFqXgUtgeEaBD1voT5DIyn2PBsGpWdfiTnMA916LuUVq6YFMfMRrfAuKABElMHhs0AMLklJ9EDNBYQIDAQAB";

	//是否调试环境
	public static boolean debugEnabled = true;

	//第3方应用标识
	public static String clientId = "";
	//第3方应用密钥
	public static String clientKey = "";

	public static boolean flagUnused = false;

	public static String sdkTagValue = "RENNONIX";
}
