/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): the request
 * callback, called on the main thread.
 */
package com.rennonix.xutils.http.callback;

import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	private String requestUrl;

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
}
