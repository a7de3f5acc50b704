/*
 * Sends API requests through the xUtils HttpUtils client. requestByApi joins a relative path onto
 * the configured primary and backup base URLs, adds common client parameters, and hands off to
 * requestWithUrls. That method sends to the primary URL with shorter timeouts and wraps the
 * caller's callback in an ApiRequestCallback. On certain failures, that callback calls doRequest
 * to repeat the request against the backup URL with longer timeouts. Both paths use a retry
 * handler that refuses retries for DefaultedHttpContext contexts.
 */
package com.rennonix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.xutils.HttpUtils;
import com.rennonix.xutils.http.client.HttpRequest;

import java.io.IOException;

import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;

public class ApiRequester {
    private static final String TAG = "b";

    /**
     * Declines any retry when the HTTP context is a DefaultedHttpContext, and otherwise defers to
     * the base handler and its retry count.
     */
    private static class InnerRetryHandler extends com.rennonix.xutils.http.client.RetryHandler {

        public InnerRetryHandler(int maxRetryCount) {
            super(maxRetryCount);
        }

        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            try {
                if (context != null && context instanceof DefaultedHttpContext) {
                    Logger.logError(TAG, "From inner, do not retry!!!");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.retryRequest(exception, executionCount, context);
        }
        
    }
    
    /**
     * Nothing in this class assigns it, so the fallback's retry handler is built with 0.
     */
    private static int defaultRetryCount;
    private String apiPath = "";
    /**
     * Timeouts are in milliseconds. The primary attempt gets 5 s to connect and 10 s to read; the
     * backup attempt gets 10 s for both.
     */
    private static int connectTimeout = 5000;
    private static int readTimeout = 10000;
    private static int retryCount = 1;
    private static int backupConnectTimeout = 10000;
    private static int backupReadTimeout = 10000;

    /**
     * Fallback attempt, using the backup read and connect timeouts and a BgpRequestCallback instead of an
     * ApiRequestCallback.
     */
    final void doRequest(Context context, String url, HttpRequest.HttpMethod method, com.rennonix.xutils.http.RequestParams params, final BaseRequestCallback callback) {
        HttpUtils util = new HttpUtils();
        util.configDefaultHttpCacheExpiry(100L);
        util.configSoTimeout(backupReadTimeout);
        util.configTimeout(backupConnectTimeout);
        util.configRequestRetryHandler(new InnerRetryHandler(defaultRetryCount));
        util.send(method, url, params, new BgpRequestCallback(this, callback));
    }

    public void requestByApi(Context context, String url, HttpRequest.HttpMethod method, com.rennonix.xutils.http.RequestParams params, final BaseRequestCallback callback) {
        String logMsg;
        if (TextUtils.isEmpty(url)) {
            logMsg = "Please check your api, is it valid?";
            Logger.logError(TAG, logMsg);
        } else {
            // Stored before the null checks, so a call rejected below still updates apiPath.
            this.apiPath = url;
            if (callback == null || params == null) {
                logMsg = "Please check your callback or params, are they null?";
                Logger.logError(TAG, logMsg);
                return;
            }
            // For a path such as "user/login", the two targets are SdkConfig.apiUrl and
            // SdkConfig.apiBackupUrl, each followed by "user/login".
            String primaryUrl = SdkConfig.apiUrl + url;
            String backupUrl = SdkConfig.apiBackupUrl + url;
            // Common parameters go into the same params object that the fallback later resends, so
            // both attempts carry them.
            ClientInfoStore.getInstance(context).putCommonParams(params);
            requestWithUrls(context, primaryUrl, backupUrl, method, params, callback);
        }
    }

    /**
     * url is tried first. backupUrl is held in the callback as the fallback.
     */
    public void requestWithUrls(Context context, String url, String backupUrl, HttpRequest.HttpMethod method, com.rennonix.xutils.http.RequestParams params, BaseRequestCallback callback) {
        String logMsg;
        // Both URLs must be non-empty even though only url is sent here, because backupUrl is
        // needed if the first attempt fails.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(backupUrl)) {
            logMsg = "Please check your url or bgpUrl, are they valid?";
            Logger.logError(TAG, logMsg);
        } else if (callback == null || params == null) {
            logMsg = "Please check your callback or params, are they null?";
            Logger.logError(TAG, logMsg);
        } else {
            HttpUtils util = new HttpUtils();
            util.configDefaultHttpCacheExpiry(100L);
            util.configSoTimeout(readTimeout);
            util.configTimeout(connectTimeout);
            util.configRequestRetryHandler(new InnerRetryHandler(retryCount));
            util.send(method, url, params, new ApiRequestCallback(this, callback, context, backupUrl, method, params));
        }
    }
}
