/*
 * HTTP callbacks for string responses that add themselves to a shared static list when built and
 * leave it on success, failure or cancel. cancelRequests flags every listed callback as cancelled
 * and empties the list in one step; a subclass can then check isCancelled to ignore a late
 * response. All list access locks on the list itself. A subclass that overrides onSuccess or
 * onFailure has to call super, or its callback stays listed until cancelRequests clears it.
 */
package com.rennonix.sdk.account.base;

import com.rennonix.sdk.utils.Logger;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;
import com.rennonix.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求回调基类：可取消，cancelRequests 取消所有未完成的请求
 */
public class BaseRequestCallback extends RequestCallBack<String> {
	private static final List<BaseRequestCallback> pending = new ArrayList<BaseRequestCallback>();
	private static int requestCount;
	private final String requestTag;
	private boolean cancelled;

	public BaseRequestCallback() {
		synchronized (pending) {
			// The counter is shared by all subclasses and bumped under the list lock, so tags are
			// unique across them: the first callback of any kind is "A#1" and the next, of any
			// class, is "B#2".
			requestTag = getClass().getSimpleName() + "#" + (++requestCount);
			pending.add(this);
		}
	}

	public static void cancelRequests() {
		synchronized (pending) {
			for (BaseRequestCallback callback : pending) {
				callback.cancelled = true;
			}
			pending.clear();
		}
	}

	/**
	 * Only sets the flag and drops this callback from the list; nothing here stops the request
	 * that is already running.
	 */
	public void cancel() {
		cancelled = true;
		done();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getRequestTag() {
		return requestTag;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		done();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		done();
	}

	protected void logResponse(String tag, ResponseInfo<String> responseInfo) {
		Logger.logInfo("sdk", tag + " req: " + getRequestUrl() + "\nresult: " + responseInfo.result);
	}

	protected void logResponse(String tag, HttpException error, String msg) {
		Logger.logError("sdk", tag + " req: " + getRequestUrl() + "\nerror: " + (error == null ? "" : error.getExceptionCode()) + " " + msg);
	}

	private void done() {
		synchronized (pending) {
			pending.remove(this);
		}
	}
}
