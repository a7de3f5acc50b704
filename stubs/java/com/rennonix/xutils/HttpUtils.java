/*
 * Stand-in for the SDK's repackaged HTTP library (not served by any registry): sends requests and
 * downloads files on a background thread through Apache HttpClient 4.5 and calls the callback on
 * the main thread. Only the members the SDK calls.
 */
package com.rennonix.xutils;

import android.os.Handler;
import android.os.Looper;

import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.HttpHandler;
import com.rennonix.xutils.http.RequestParams;
import com.rennonix.xutils.http.ResponseInfo;
import com.rennonix.xutils.http.callback.RequestCallBack;
import com.rennonix.xutils.http.client.HttpRequest.HttpMethod;
import com.rennonix.xutils.http.client.RetryHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Requests run on an unbounded cached thread pool in this stub, unlike xUtils, which runs them
	 * on a small fixed-size pool.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private long cacheExpiry = 60 * 1000;
	private int connectTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;
	private RetryHandler retryHandler = new RetryHandler(3);

	/** GET replies are served from memory for this many milliseconds. */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configRequestRetryHandler(RetryHandler handler) {
		retryHandler = handler;
		return this;
	}

	public HttpHandler send(final HttpMethod method, String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final String fullUrl = withQuery(url, params);
		final HttpHandler handler = start(fullUrl, callBack);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					String body = method == HttpMethod.GET ? cached(fullUrl) : null;
					if (body == null) {
						HttpRequestBase request = method == HttpMethod.GET ? new HttpGet(fullUrl) : new HttpPost(fullUrl);
						if (request instanceof HttpPost && params != null && !params.getBodyParams().isEmpty()) {
							((HttpPost) request).setEntity(new UrlEncodedFormEntity(params.getBodyParams(), "UTF-8"));
						}
						HttpResponse response = client().execute(request);
						int status = response.getStatusLine().getStatusCode();
						HttpEntity entity = response.getEntity();
						body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
						if (status >= 300) {
							throw new HttpException(status, body, null);
						}
						if (method == HttpMethod.GET) {
							synchronized (GET_CACHE) {
								GET_CACHE.put(fullUrl, new Object[] { System.currentTimeMillis() + cacheExpiry, body });
							}
						}
					}
					// This stub always puts 200 in the reply info, even for cached bodies and
					// other 2xx replies, unlike xUtils, which reports the reply's own status code.
					final ResponseInfo<String> info = new ResponseInfo<String>(200, body);
					finish(handler, callBack, info, null);
				} catch (Exception e) {
					finish(handler, callBack, null, e);
				}
			}
		});
		return handler;
	}

	/** Downloads url into target; with autoResume a partial target is continued with a Range request. */
	public HttpHandler download(final String url, final String target, final boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		// This stub ignores autoRename, unlike xUtils, which renames the finished file after the
		// file name given in the reply's headers.
		final HttpHandler handler = start(url, callBack);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				File file = new File(target);
				try {
					long start = autoResume && file.exists() ? file.length() : 0;
					HttpGet request = new HttpGet(url);
					if (start > 0) {
						request.setHeader("Range", "bytes=" + start + "-");
					}
					HttpResponse response = client().execute(request);
					int status = response.getStatusLine().getStatusCode();
					if (status == 416) {
						finish(handler, callBack, new ResponseInfo<File>(status, file), null);
						return;
					}
					if (status >= 300) {
						throw new HttpException(status, response.getStatusLine().getReasonPhrase(), null);
					}
					if (status != 206) {
						start = 0;
					}
					HttpEntity entity = response.getEntity();
					final long total = start + entity.getContentLength();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file, start > 0);
					try {
						byte[] buffer = new byte[8192];
						long current = start;
						int n;
						while (!handler.isCancelled() && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							final long now = current;
							post(new Runnable() {
								public void run() {
									callBack.onLoading(total, now, false);
								}
							});
						}
					} finally {
						out.close();
						in.close();
					}
					finish(handler, callBack, new ResponseInfo<File>(status, file), null);
				} catch (Exception e) {
					finish(handler, callBack, null, e);
				}
			}
		});
		return handler;
	}

	private static HttpHandler start(String url, final RequestCallBack<?> callBack) {
		callBack.setRequestUrl(url);
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		return new HttpHandler();
	}

	private DefaultHttpClient client() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), soTimeout);
		client.setHttpRequestRetryHandler(retryHandler);
		return client;
	}

	private String cached(String url) {
		synchronized (GET_CACHE) {
			Object[] entry = GET_CACHE.get(url);
			return entry != null && (Long) entry[0] > System.currentTimeMillis() ? (String) entry[1] : null;
		}
	}

	private static String withQuery(String url, RequestParams params) {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
	}

	private static <T> void finish(final HttpHandler handler, final RequestCallBack<T> callBack,
			final ResponseInfo<T> info, final Exception error) {
		post(new Runnable() {
			public void run() {
				if (handler.isCancelled()) {
					callBack.onCancelled();
				} else if (error == null) {
					callBack.onSuccess(info);
				} else if (error instanceof HttpException) {
					callBack.onFailure((HttpException) error, error.getMessage());
				} else {
					callBack.onFailure(new HttpException(0, error.toString(), error), error.toString());
				}
			}
		});
	}

	private static void post(Runnable runnable) {
		MAIN.post(runnable);
	}
}
