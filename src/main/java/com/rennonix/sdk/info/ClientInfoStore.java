/*
 * Collects device, app, channel and network facts into public fields when the single instance is
 * built. For each request it refreshes the channel and network type, appends the common query
 * parameters, and then appends a sign over all of them. getInstance rebuilds the instance when it
 * is handed a different application context. The device id is a hash of the ANDROID_ID, maker and
 * model, and a saved copy is kept in the device preferences file, separate from the field.
 */
package com.rennonix.sdk.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.rennonix.sdk.AppCredentials;
import com.rennonix.sdk.ChannelPrefs;
import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.sdk.utils.QueryStringUtils;
import com.rennonix.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 设备、应用、渠道与网络信息，以及每个请求都带的公共参数和签名
 */
public class ClientInfoStore {
	public static String icHead = "android";
	private static ClientInfoStore instance;

	private final Context context;
	public String clientId = "";
	public String clientKey = "";
	public String deviceId = "";
	public String deviceIdRaw = "";
	public String deviceKey = "";
	public String deviceName = Build.MODEL;
	public String osVersion = Build.VERSION.RELEASE;
	public String appVersion = "";
	public String channelId = "";
	public String channelIdRaw = "";
	public String serverId = "";
	public String screen = "";
	public String mno = "";
	public String nm = "";
	public int netType;
	public String bk = Build.BRAND;
	public String cd = Build.DEVICE;
	public String dialogTitle = "";

	private ClientInfoStore(Context context) {
		// The application context is held, so this long-lived instance does not keep an activity
		// alive; the given context is used only if it has no application context.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		try {
			// If this fails, appVersion and dialogTitle stay empty.
			PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			appVersion = info.versionName == null ? "" : info.versionName;
			dialogTitle = String.valueOf(this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		screen = dm.widthPixels + "x" + dm.heightPixels;
		TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			mno = "" + tm.getSimOperator();
			nm = "" + tm.getNetworkOperatorName();
		}
		initDeviceId(this.context);
		readChannel();
	}

	/** 每个应用一份 */
	public static synchronized ClientInfoStore getInstance(Context context) {
		// Synchronized so that two first calls do not build two instances.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ClientInfoStore(context);
		}
		return instance;
	}

	public static String getStorageState() {
		return Environment.getExternalStorageState();
	}

	public static File getExternalDir() {
		return Environment.getExternalStorageDirectory();
	}

	/** 应用私有数据所在目录，如 /data/data */
	public static File getDataDir() {
		return new File(Environment.getDataDirectory(), "data");
	}

	public static String getUserSdkVersion() {
		return XSDK.VERSION;
	}

	/** 由 ANDROID_ID 与设备型号算出设备号；已保存过的设备号由 getLastDeviceId 读出 */
	public void initDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// deviceKey is recomputed on every call, but deviceId and deviceIdRaw take it only while
		// deviceId is empty, so an id set before this call is kept.
		deviceKey = QueryStringUtils.hash(androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = deviceKey;
			deviceIdRaw = deviceKey;
		}
	}

	public String getLastDeviceId(Context context) {
		return prefs(context).getString(SdkConfig.spKeyDeviceId, "");
	}

	public void saveDeviceId(Context context, String id) {
		prefs(context).edit().putString(SdkConfig.spKeyDeviceId, id).apply();
	}

	/** 添加公共参数 */
	public void putCommonParams(RequestParams params) {
		// Channel and network type are read again here, so a channel saved after construction
		// reaches the next request.
		readChannel();
		netType = NetUtils.getNetworkType(context);
		// An empty clientId falls back to AppCredentials.clientId, and clientKey() falls back the
		// same way for the sign.
		params.addQueryStringParameter("client_id", TextUtils.isEmpty(clientId) ? AppCredentials.clientId : clientId);
		params.addQueryStringParameter("channel_id", channelId);
		params.addQueryStringParameter("did", deviceId);
		params.addQueryStringParameter("device", deviceName);
		params.addQueryStringParameter("os", "android");
		params.addQueryStringParameter("os_version", osVersion);
		params.addQueryStringParameter("app_version", appVersion);
		params.addQueryStringParameter("sdk_version", getUserSdkVersion());
		params.addQueryStringParameter("net_type", String.valueOf(netType));
		params.addQueryStringParameter("server_id", serverId);
		params.addQueryStringParameter("pkg", context.getPackageName());
		// Seconds, not milliseconds: 1234567890123 ms gives 1234567890.
		params.addQueryStringParameter("time", String.valueOf(System.currentTimeMillis() / 1000L));
	}

	/** 公共参数加上签名，调用方的字段须已放入 params */
	public void send(RequestParams params) {
		putCommonParams(params);
		// The sign covers every parameter added so far, including the caller's, so anything added
		// after it is not signed.
		params.addQueryStringParameter("sign", sign(params.getQueryStringParams(), clientKey()));
	}

	/** 已签名的公共参数查询串 */
	public String getSignParams() {
		RequestParams params = new RequestParams();
		send(params);
		return NetUtils.buildParamQuery(params);
	}

	/** md5(按名字排序的 name=value&...，再接 client key) */
	public static String sign(List<NameValuePair> pairs, String key) {
		List<String> items = new ArrayList<String>();
		for (NameValuePair pair : pairs) {
			// An existing sign pair is left out, so signing params that already carry one gives
			// the same result; a null value counts as empty.
			if (!"sign".equals(pair.getName())) {
				items.add(pair.getName() + "=" + (pair.getValue() == null ? "" : pair.getValue()));
			}
		}
		// Whole name=value strings are sorted, so pairs order by name and duplicate names order by
		// value: b=2 and a=1 with key K hash the text a=1&b=2K.
		Collections.sort(items);
		return QueryStringUtils.hash(TextUtils.join("&", items) + key);
	}

	private void readChannel() {
		channelId = ChannelPrefs.getChannelId(context);
		// The raw channel id comes straight from the channel preferences file, or "" when it is
		// absent.
		channelIdRaw = context.getSharedPreferences(SdkConfig.spFileChannel, Context.MODE_PRIVATE).getString(SdkConfig.spKeyChannelIdRaw, "");
	}

	private String clientKey() {
		return TextUtils.isEmpty(clientKey) ? AppCredentials.clientKey : clientKey;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SdkConfig.spFileDevice, Context.MODE_PRIVATE);
	}
}
