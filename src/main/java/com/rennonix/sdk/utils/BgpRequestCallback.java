/*
 * Forwards each event of the fallback request to the caller's BaseRequestCallback, and drops them
 * all when that callback is null.
 */
package com.rennonix.sdk.utils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;
import com.rennonix.xutils.http.callback.RequestCallBack;

/**
 * Callback of the fallback (BGP) request: every event goes to callback, as there is no further
 * address to try.
 */
class BgpRequestCallback extends RequestCallBack<String> {
	final ApiRequester owner;
	final BaseRequestCallback callback;

	BgpRequestCallback(ApiRequester owner, BaseRequestCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onStart() {
		if (callback != null) {
			// The start is not forwarded as such; the callback only learns the URL this request
			// uses.
			callback.setRequestUrl(getRequestUrl());
		}
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		if (callback != null) {
			callback.onLoading(total, current, isUploading);
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> response) {
		if (callback != null) {
			callback.onSuccess(response);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The failure goes straight to the caller, as nothing here retries.
		if (callback != null) {
			callback.onFailure(error, msg);
		}
	}

	@Override
	public void onCancelled() {
		if (callback != null) {
			callback.onCancelled();
		}
	}
}
