/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): a reply's status
 * and body.
 */
package com.rennonix.xutils.http;

public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
