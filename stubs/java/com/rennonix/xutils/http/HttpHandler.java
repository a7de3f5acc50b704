/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): the handle of a
 * running request; cancel stops it and the callback hears onCancelled.
 */
package com.rennonix.xutils.http;

public class HttpHandler {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
