/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): request methods.
 */
package com.rennonix.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
