/*
 * Callback for an asynchronous host lookup that writes the outcome to the SDK info log. It joins
 * the URL, resolved IP, version code and name with "#"; result type 1 logs a success line, 0 logs
 * a failure line, and any other value logs nothing.
 */
package com.rennonix.sdk.utils;

final class DnsResultLogger implements NetUtils.DnsCallback {

	final String url;
	final String name;
	final int onlineVerCode;
	DnsResultLogger(String url, int onlineVerCode, String name) {
		this.url = url;
		this.onlineVerCode = onlineVerCode;
		this.name = name;
	}

	@Override
	public void onResult(int resultType, String hostIp) {
		if (resultType == 1) {
			String message = url + "#" + hostIp + "#" + onlineVerCode + "#" + name;
			Logger.logInfo(NetUtils.TAG, "DNS success:" + message);
		} else if (resultType == 0) {
			String message = url + "#" + hostIp + "#" + onlineVerCode + "#" + name;
			Logger.logInfo(NetUtils.TAG, "DNS failure:" + message);
		}
	}

}
