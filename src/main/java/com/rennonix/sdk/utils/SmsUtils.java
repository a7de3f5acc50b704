/*
 * Opens the device's SMS composer addressed to mobile with smsContent prefilled, without sending
 * it. Returns false when the activity cannot be started, for example if no app handles the intent.
 */
package com.rennonix.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsUtils {
	
	public static boolean sendSms(Context context, String mobile, String smsContent) {
		Uri smsToUri = Uri.parse("smsto:" + mobile);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", smsContent);
		try {
			context.startActivity(sendIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
