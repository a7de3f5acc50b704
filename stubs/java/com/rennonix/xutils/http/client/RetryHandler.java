/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): retries a failed
 * request up to maxRetryCount times.
 */
package com.rennonix.xutils.http.client;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {
	private final int maxRetryCount;

	public RetryHandler(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		return exception != null && executionCount <= maxRetryCount;
	}
}
