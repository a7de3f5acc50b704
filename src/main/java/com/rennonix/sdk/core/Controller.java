package com.rennonix.sdk.core;

import android.content.Context;

/**
 * sdk 运行环境：应用 Context 与已安装包的 md5；公共请求参数由 ClientInfoStore 添加
 */
public class Controller {
	private static Controller instance;

	public final Context sdkContext;
	/** 已安装包的 md5，由 ApkSourceTask 在后台算出 */
	public String apkSource = "";

	private Controller(Context context) {
		sdkContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static synchronized Controller getInstance(Context context) {
		if (instance == null) {
			instance = new Controller(context);
		}
		return instance;
	}
}
