package com.rennonix.sdk.utils;

import android.content.Context;

import com.rennonix.sdk.account.callback.BaseRequestCallback;
import com.rennonix.xutils.c.b.c_2;

/**
 * Forwards events to callback and keeps the fallback url, method and params, so a failed request
 * can be sent once more.
 */
class ApiRequestCallback extends com.rennonix.xutils.c.a.d {
    final ApiRequester owner;

    final BaseRequestCallback callback;

    final Context context;
    /**
     * This is the fallback address, not the one first requested.
     */
    final String url;
    final c_2.a method;
    final com.rennonix.xutils.c.e params;

    ApiRequestCallback(ApiRequester owner, BaseRequestCallback callback, Context context, String url, c_2.a method, com.rennonix.xutils.c.e params) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = params;
    }

    @Override
    public void a() {
        super.a();
        if (callback != null) {
            callback.a(h());
            callback.a();
        }
    }

    @Override
    public void a(long total, long current, boolean isUploading) {
        super.a(total, current, isUploading);
        if (callback != null) {
            callback.a(total, current, isUploading);
        }
    }

    /**
     * A positive error code goes to callback and is dropped if callback is null. A null error is
     * ignored and reports nothing.
     */
    @Override
    public void a(com.rennonix.xutils.b.b error, String msg) {
        if (error != null) {
            if (error.a() > 0) {
                if (callback != null) {
                    callback.a(error, msg);
                    return;
                }
                return;
            }
            // no error code: retry once against the BGP address
            owner.doRequest(context, url, method, params, callback);
        }
    }

    @Override
    public void a(com.rennonix.xutils.c.f response) {
        if (callback != null) {
            callback.a(response);
        }
    }

    @Override
    public void e() {
        super.e();
        if (callback != null) {
            callback.e();
        }
    }
}
