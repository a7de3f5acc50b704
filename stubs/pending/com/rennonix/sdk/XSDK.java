/*
 * Placeholder for com.rennonix.sdk.XSDK while issue 7 keeps the real one out of the build: only the
 * members the pay uses, as the real class has them. javac takes it from -sourcepath (pom.xml);
 * delete this folder when XSDK.java is compiled.
 */
package com.rennonix.sdk;

import android.app.Activity;

import com.rennonix.sdk.info.ClientInfoStore;

public class XSDK {
	private static XSDK instance;
	private Activity currentActivity;

	public static XSDK getInstance() {
		if (instance == null) {
			instance = new XSDK();
		}
		return instance;
	}

	public void init(Activity activity, InitInfo initInfo, SdkListener l) {
		currentActivity = activity;
		AppCredentials.clientId = initInfo.clientId;
		AppCredentials.clientKey = initInfo.clientKey;
		ChannelPrefs.saveChannel(activity, initInfo.channel);
		ClientInfoStore.getInstance(activity).clientId = initInfo.clientId;
		ClientInfoStore.getInstance(activity).clientKey = initInfo.clientKey;
		if (null != l) {
			l.onSuccess(null);
		}
	}

	public Activity getActivity() {
		return currentActivity;
	}
}
