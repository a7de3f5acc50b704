package com.rennonix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.account.callback.BaseRequestCallback;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.xutils.a_2;
import com.rennonix.xutils.c.b.c_2;

import java.io.IOException;

import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;

public class ApiRequester {
    private static final String TAG = "b";

    /**
     * Turns off retries when the context is a DefaultedHttpContext. Other requests get the base
     * retry count.
     */
    private static class InnerRetryHandler extends com.rennonix.xutils.c.b.d {

        public InnerRetryHandler(int maxRetryCount) {
            super(maxRetryCount);
        }

        @Override
        public boolean retryRequest(IOException arg0, int arg1, HttpContext arg2) {
            try {
                if (arg2 != null && arg2 instanceof DefaultedHttpContext) {
                    Logger.logError(TAG, "From inner, do not retry!!!");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.retryRequest(arg0, arg1, arg2);
        }
        
    }
    
    /**
     * This is never assigned here, so the fallback request is built with a retry count of 0.
     */
    private static int defaultRetryCount;
    private String apiKey = "";
    private static int connectTimeout = 5000;
    private static int readTimeout = 10000;
    private static int retryCount = 1;
    private static int socketTimeout = 10000;
    private static int writeTimeout = 10000;

    /**
     * Fallback attempt, using the write and socket timeouts and a BgpRequestCallback instead of an
     * ApiRequestCallback.
     */
    final void doRequest(Context context, String url, c_2.a method, com.rennonix.xutils.c.e params, final BaseRequestCallback callback) {
        a_2 util = new a_2();
        util.a(100L);
        util.b(writeTimeout);
        util.a(socketTimeout);
        util.a(new InnerRetryHandler(defaultRetryCount));
        util.a(method, url, params, new BgpRequestCallback(this, callback));
    }

    /**
     * An empty url, or a null callback or params, only logs. The callback is never called.
     */
    public void requestByApi(Context context, String url, c_2.a method, com.rennonix.xutils.c.e params, final BaseRequestCallback callback) {
        String logMsg;
        if (TextUtils.isEmpty(url)) {
            logMsg = "Please check your api, is it valid?";
            Logger.logError(TAG, logMsg);
        } else {
            this.apiKey = url;
            if (callback == null || params == null) {
                logMsg = "Please check your callback or params, are they null?";
                Logger.logError(TAG, logMsg);
                return;
            }
            // The same path is built against the primary host and the BGP host. The second one is
            // kept for the fallback.
            String url1 = SdkConfig.URL + url;
            String url2 = SdkConfig.BGP_URL + url;
            ClientInfoStore.getInstance(context).putCommonParams(params);
            requestWithUrls(context, url1, url2, method, params, callback);
        }
    }

    /**
     * url is tried first. url1 is held in the callback as the fallback.
     */
    public void requestWithUrls(Context context, String url, String url1, c_2.a method, com.rennonix.xutils.c.e params, BaseRequestCallback callback) {
        String logMsg;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url1)) {
            logMsg = "Please check your url or bgpUrl, are they valid?";
            Logger.logError(TAG, logMsg);
        } else if (callback == null || params == null) {
            logMsg = "Please check your callback or params, are they null?";
            Logger.logError(TAG, logMsg);
        } else {
            a_2 util = new a_2();
            util.a(100L);
            util.b(readTimeout);
            util.a(connectTimeout);
            util.a(new InnerRetryHandler(retryCount));
            util.a(method, url, params, new ApiRequestCallback(this, callback, context, url1, method, params));
        }
    }
}
