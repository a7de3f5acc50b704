/*
 * Network helpers. They classify exception text into numeric error codes and turn those codes into
 * user-facing messages. They detect the connection type as a code (-1 none, 0 unknown, 1 WiFi,
 * 2/4/8 for 2G/3G/4G) that getNetworkName, isNetworkAvailable and getErrorMessage build on. They
 * also URL-encode parameters into query strings and start a background DNS lookup whose outcome
 * DnsResultLogger logs under TAG.
 */
package com.rennonix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import com.rennonix.xutils.http.RequestParams;

import org.apache.http.NameValuePair;

public class NetUtils {

	private static long startTime = System.currentTimeMillis();
	private static int retryFlag = 0;
	/**
	 * Log tag that DnsResultLogger uses for lookup results.
	 */
	final static String TAG = "l";
	
	public static int getErrorCode(String exMessage) {
		int errorCode = 0;
		String error = ("" + exMessage).toLowerCase();// java.net.UnknownHostException

		// Matching is a case-insensitive substring search, checked in the order below, and the
		// first hit wins; no match gives 0. Example: "java.net.UnknownHostException: api" gives
		// 1001, while SSLException text that also mentions SocketException still gives 1004.
		if (error.contains("UnknownHostException".toLowerCase())) {
			errorCode = 1001;
		} else if (error.contains("Bad Request".toLowerCase())) {
			errorCode = 1002;
		} else if (error.contains("HttpHostConnectException".toLowerCase())) {
			errorCode = 1003;
		} else if (error.contains("javax.net.ssl.SSLException".toLowerCase())) {
			errorCode = 1004;
		} else if (error.contains("NoHttpResponseException".toLowerCase())) {
			errorCode = 1005;
		} else if (error.contains("SocketException".toLowerCase())) {
			errorCode = 1006;
		} else if (error.contains("ClientProtocolException".toLowerCase())) {
			errorCode = 1007;
		} else if (error.contains("SSLHandshakeException".toLowerCase())) {
			errorCode = 1008;
		} else if (error.contains("InterruptedIOException".toLowerCase()) || error.contains("SocketTimeoutException".toLowerCase())) {// SocketTimeoutException其实属于InterruptedIOException异常是其子类
			errorCode = 1009;
		} else if (error.contains("Internal Server Error".toLowerCase())) { // 服务端有问题
			errorCode = 1010;
		}else if (error.contains("Not Found".toLowerCase())) { // 服务端404 
			errorCode = 1011;
		}
		return errorCode;
	}
	
	public static String getNetworkTypeName(Context context) {
		return getNetworkName(getNetworkType(context));
	}
	
	/**
	 * Codes are single bits (1, 2, 4, 8) as returned by getNetworkType. Zero and any other value
	 * map to "UNKNOWN".
	 */
	public static String getNetworkName(int networkType) {
		String networkTypeName = "UNKNOWN";
		switch (networkType) {
		// -1 is the no-connection code from getNetworkType, so it gets its own name instead of
		// falling to the unknown case.
		case -1:
			networkTypeName = "NO_NET";
			break;
		case 1:
			networkTypeName = "WIFI";
			break;
		case 2:
			networkTypeName = "2G";
			break;
		case 4:
			networkTypeName = "3G";
			break;
		case 8:
			networkTypeName = "4G";
			break;
		}
		return networkTypeName;
	}

	public static String getErrorMessage(Context context, int errorCode) {

		// Generic fallback for any code without its own case, such as 1001; the code is always
		// appended in parentheses at the end.
		String errorMessage = "您的网络不给力哦，请重新 打开网络或 换个网络试试！";

		// Lack of connectivity overrides every code, so the specific messages below only appear
		// while some network is active.
		if (!NetUtils.isNetworkAvailable(context)) {
			errorMessage = "网络无连接，请重新 打开网络或 换个网络试试！";
		} else {
			switch (errorCode) {// HTTP错误处理
			case 1009:
				errorMessage = "网络请求超时。您可以请重新 打开网络或 换个网络试试！";
				break;
			case 1004:
				errorMessage = "网络认证失败，请重新 打开网络或 换个网络试试！";
				// For an SSL failure, a device year below the threshold points to a wrong clock;
				// otherwise, on WiFi (type 1), the hint is to check WiFi sign-in.
				if (Calendar.getInstance().get(Calendar.YEAR) < 2015) {
					errorMessage = "网络认证失败，请确认手机时间正确。";
				} else {
					int networkType = NetUtils.getNetworkType(context);
					if (networkType == 1) {
						errorMessage = "网络认证失败，请检查 Wifi是否认证。";
					}
				}
				break;
			case 1010:
				errorMessage = "服务器500错误 ";
				break;
			case 1011:
				errorMessage = "服务器404错误 ";
				break;
			}
		}
		errorMessage += " (错误码: " + errorCode + ")";
		return errorMessage;
	}

	public static String getPackageName(Context context) {
		return context == null ? "" : context.getPackageName();
	}

	public static String encodeParam(String param) {
		// Null and empty both encode to an empty string. The one-argument encode uses the platform
		// default charset and turns spaces into "+".
		return URLEncoder.encode(TextUtils.isEmpty(param) ? "" : param);
	}

	public static String buildParamQuery(RequestParams requestParams) {
		if (requestParams == null) {
			return "";
		}
		List<NameValuePair> params = requestParams.getQueryStringParams();

		boolean firstParam = true;
		StringBuilder querySb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair nvp = params.get(i);
			// Pairs with a null or blank name or a null value are skipped. The first-pair flag
			// puts "&" only between emitted pairs, so [a=1, " "=x, b=2] yields "a=1&b=2".
			if (nvp.getName() != null && nvp.getName().trim().length() > 0 && nvp.getValue() != null) {
				if (!firstParam) {// 两个参数中间加 &
					querySb.append("&");
				}
				firstParam = false;
				querySb.append(encodeParam(nvp.getName()) + "=" + encodeParam(nvp.getValue()));
			}
		}

		return querySb.toString();
	}
	
	public static String buildBundleQuery(Bundle extras) {
		if (extras == null) {
			return "";
		}
		boolean firstParam = true;
		StringBuilder querySb = new StringBuilder();
		// Order follows the Bundle key set. A non-String value makes getString return null, which
		// is written as the text "null".
		for (String key : extras.keySet()) {
			if (!firstParam) {// 两个参数中间加 &
				querySb.append("&");
			}
			firstParam = false;
			querySb.append(encodeParam("" + key) + "=" + encodeParam("" + extras.getString(key)));
		}
		return querySb.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		int netType = getNetworkType(context);
		
		if (netType == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * 返回网络连接类型:
	 * 
	 * <pre>
	 * 	-1: 无网络
	 * 	0: 未知 (default)
	 * 	1: WiFi
	 * 	2: 2G
	 * 	4: 3G
	 * 	8: 4G
	 * </pre>
	 *
	 */
	public static int getNetworkType(Context context) {

		try {
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// No active network, or one reported unavailable, gives -1; isNetworkAvailable treats
			// only this value as offline.
			if (networkInfo == null || !networkInfo.isAvailable()) {
				return -1;
			}
			int netType = networkInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				int telephonyType = mTelephonyManager.getNetworkType();
				// Telephony network type constants are grouped into generation codes, and unlisted
				// values return 0.
				switch (telephonyType) {
				case 13:
					return 8;// LTE = 13;
				case 3: // UMTS = 3;
				case 5: // EVDO_0 = 5;
				case 6: // EVDO_A = 6;
				case 8: // HSDPA = 8;
				case 9: // HSUPA = 9;
				case 10://HSPA = 10;
				case 12://EVDO_B = 12;
				case 14://EHRPD = 14;
				case 15://HSPAP = 15;
					return 4;
				case 1: // GPRS = 1;
				case 2: // EDGE = 2;
				case 4: // CDMA = 4;
				case 7: // 1xRTT = 7;
				case 11://IDEN = 11;
					return 2;
				case 0: // NETWORK_TYPE_UNKNOWN = 0;
				default:
					return 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached for connection types other than WiFi and mobile, and after any exception such as
		// a null context, giving unknown (0).
		return 0;
	}

	/**
	 * Returns at once: the host part is parsed from url and resolved on a new thread, and
	 * DnsResultLogger logs the result. A malformed URL or an empty host starts no lookup.
	 */
	public static void resolveHost(Context context, String url, String name, int onlineVerCode) {
		try {
			String hostName = (new URL(url)).getHost();
			if (TextUtils.isEmpty(hostName)) {
				return;
			}
			lookupHost(hostName, new DnsResultLogger(url, onlineVerCode, name));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private static void lookupHost(String hostName, DnsCallback callback) {
		new DnsThread(hostName, callback).start();
	}
	
	/**
	 * Receives lookup results: type 1 with the address on success, or 0 with an empty string on
	 * failure.
	 */
	static interface DnsCallback {
		void onResult(int resultType, String hostIp);
	}
}
