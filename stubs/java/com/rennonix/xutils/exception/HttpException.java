/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): only the members
 * the SDK calls. The code is the HTTP status of a failed reply, or 0 when no reply came.
 */
package com.rennonix.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
