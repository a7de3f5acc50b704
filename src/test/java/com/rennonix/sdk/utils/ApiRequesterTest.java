/*
 * Exercises ApiRequester against a local GameServer whose echo route returns the name parameter
 * and whether the server judged the request signed. request() starts a GET with a main and a
 * fallback URL, then blocks in TestSupport.await until the Result callback holds a body or an
 * error. The tests cover falling back when the first address cannot be reached but not on an HTTP
 * error, and the common parameters and signature that ClientInfoStore adds.
 */
package com.rennonix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.TestSupport;
import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.server.GameServer;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.RequestParams;
import com.rennonix.xutils.http.ResponseInfo;
import com.rennonix.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {
	private GameServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Result keeps whichever callback arrived; done() is the wait condition passed to
	 * TestSupport.await.
	 */
	static class Result extends BaseRequestCallback {
		String body;
		HttpException error;

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			body = responseInfo.result;
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			error = e;
		}

		boolean done() {
			return body != null || error != null;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new GameServer("c1", "k1").start().pointSdkAt();
		// The route echoes name and server.signed(r), so one body shows both what arrived and
		// whether its signature matched the c1/k1 client.
		server.route("echo", r -> GameServer.Reply.json("{\"name\":\"" + r.get("name") + "\",\"signed\":" + server.signed(r) + "}"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Result request(String url, String fallback, RequestParams params) {
		Result result = new Result();
		new ApiRequester().requestWithUrls(app, url, fallback, HttpRequest.HttpMethod.GET, params, result);
		TestSupport.await(result::done);
		return result;
	}

	@Test
	public void requestReachesServerAndFallsBackWhenFirstAddressFails() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("name", "a b");
		// The first URL answers, so the fallback to the missing route is never used, and "a b"
		// arrives decoded.
		assertEquals("{\"name\":\"a b\",\"signed\":false}", request(server.baseUrl() + "echo", server.baseUrl() + "none", params).body);

		// Port 1 on localhost normally has no listener, so the request falls back. getRequestUrl
		// then reports the fallback address with the query encoded, a space becoming '+'.
		Result fallback = request("http://127.0.0.1:1/echo", server.baseUrl() + "echo", params);
		assertEquals("{\"name\":\"a b\",\"signed\":false}", fallback.body);
		assertEquals(server.baseUrl() + "echo?name=a+b", fallback.getRequestUrl());
	}

	@Test
	public void httpErrorIsReportedWithoutFallback() {
		// The 404 from the first URL comes back as an HttpException with code 404, and the server
		// saw a single request, so the echo fallback was not tried.
		Result result = request(server.baseUrl() + "missing", server.baseUrl() + "echo", new RequestParams());
		assertNull(result.body);
		assertEquals(404, result.error.getExceptionCode());
		assertEquals(1, server.requests.size());
	}

	@Test
	public void requestByApiAddsCommonParamsAndSendSigns() {
		// The store's fields are set directly. requestByApi adds client_id and did into the same
		// params object, which is why params is inspected after the call.
		ClientInfoStore store = ClientInfoStore.getInstance(app);
		store.clientId = "c1";
		store.clientKey = "k1";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("name", "x");
		Result result = new Result();
		new ApiRequester().requestByApi(app, "echo", HttpRequest.HttpMethod.GET, params, result);
		TestSupport.await(result::done);
		assertTrue(NetUtils.buildParamQuery(params).contains("client_id=c1"));
		assertTrue(NetUtils.buildParamQuery(params).contains("did=" + store.deviceId));

		RequestParams signed = new RequestParams();
		signed.addQueryStringParameter("name", "y");
		// send() signs the params with the current clientKey. With k1 the server's echo reports
		// true, while after switching to "other" it reports false; both requests go to the
		// SdkConfig API addresses.
		store.send(signed);
		assertEquals("{\"name\":\"y\",\"signed\":true}", request(SdkConfig.apiUrl + "echo", SdkConfig.apiBackupUrl + "echo", signed).body);
		store.clientKey = "other";
		RequestParams wrongKey = new RequestParams();
		store.send(wrongKey);
		assertTrue(request(SdkConfig.apiUrl + "echo", SdkConfig.apiUrl + "echo", wrongKey).body.endsWith("\"signed\":false}"));
	}
}
