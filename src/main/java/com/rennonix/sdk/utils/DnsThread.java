/*
 * Resolves one host name on its own thread and reports to the callback, if one is set: type 1 with
 * the address text on success, or type 0 with an empty string when resolution throws. The callback
 * runs on this worker thread.
 */
package com.rennonix.sdk.utils;

import android.text.TextUtils;

import java.net.InetAddress;

final class DnsThread extends Thread {

	final String host;
	final NetUtils.DnsCallback callback;
	DnsThread(String host, NetUtils.DnsCallback callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			InetAddress inet = InetAddress.getByName(host);
			String ip = inet.getHostAddress();
			if (TextUtils.isEmpty(ip)) {
				ip = "";
			}
			if (callback != null) {
				callback.onResult(1, ip);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onResult(0, "");
			}
		}
	}
}
