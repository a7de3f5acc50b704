/*
 * Handles the HTTP result of one EventLogger post for a single event name. On success for one of
 * the six known events it parses the body. A "code" of "1" cancels that event's retry timer and
 * deletes its cache file, so the records are not sent again. Any other outcome only logs, and the
 * timer keeps retrying with the cache left in place.
 */
package com.rennonix.sdk.analytics;

import android.content.Context;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

final class SendLogCallback extends BaseRequestCallback {
	final String name;
	final Timer timer;
	final Context context;

	SendLogCallback(String name, Timer timer, Context context) {
		this.name = name;
		this.timer = timer;
		this.context = context;
	}

	@Override
	public void onFailure(HttpException exception, String msg) {
		super.onFailure(exception, msg);
		Logger.logDebug("sendLog, name: " + name + " failure");

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		super.onSuccess(responseInfo);
		Logger.logDebug("sendLog, name: " + name + " success " + " " + responseInfo.result);
		// The names are compared case-insensitively against the six EventLogger event constants.
		// Other names never cancel their timer or clear their cache here.
		if (EventLogger.isSameEvent(name, EventLogger.eventOpenGame)
				|| EventLogger.isSameEvent(name, EventLogger.eventOpenLogin)
				|| EventLogger.isSameEvent(name, EventLogger.eventSelectServer)
				|| EventLogger.isSameEvent(name, EventLogger.eventCreateRole)
				|| EventLogger.isSameEvent(name, EventLogger.eventRoleLevelChange)
				|| EventLogger.isSameEvent(name, EventLogger.eventOnline)) {
			try {
				if (responseInfo.result != null) {
					if (!"".equals(responseInfo.result)) {
						JSONObject temp = new JSONObject(responseInfo.result);
						if (!temp.isNull("code")) {
							// getString returns "1" for a numeric 1 as well, so either JSON form
							// counts as accepted.
							if ("1".equals(temp.getString("code"))) {
								if (timer != null) {
									timer.cancel();
								}
								// Once the cache is deleted, the next logEvent of this name starts
								// a new envelope instead of resending these records.
								EventLogger.deleteCachedLog(context, name);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
