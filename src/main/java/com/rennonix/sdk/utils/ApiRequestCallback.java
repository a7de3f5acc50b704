/*
 * Passes an HTTP request's lifecycle events on to a BaseRequestCallback. On a failure that carries
 * no positive exception code, it sends the same request again to the backup URL through
 * ApiRequester.doRequest.
 */
package com.rennonix.sdk.utils;

import android.content.Context;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.xutils.http.client.HttpRequest;

class ApiRequestCallback extends com.rennonix.xutils.http.callback.RequestCallBack<String> {
    final ApiRequester owner;

    final BaseRequestCallback callback;

    final Context context;
    /**
     * Used only when a failure has no positive exception code.
     */
    final String backupUrl;
    final HttpRequest.HttpMethod method;
    final com.rennonix.xutils.http.RequestParams params;

    ApiRequestCallback(ApiRequester owner, BaseRequestCallback callback, Context context, String backupUrl, HttpRequest.HttpMethod method, com.rennonix.xutils.http.RequestParams params) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.backupUrl = backupUrl;
        this.method = method;
        this.params = params;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callback != null) {
            // The request URL is set on the callback before its onStart runs.
            callback.setRequestUrl(getRequestUrl());
            callback.onStart();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        if (callback != null) {
            callback.onLoading(total, current, isUploading);
        }
    }

    @Override
    public void onFailure(com.rennonix.xutils.exception.HttpException error, String msg) {
        // A null error ends here: nothing is forwarded and no fallback runs.
        if (error != null) {
            // A positive code goes straight to the caller's onFailure with no fallback. The
            // fallback's own outcome is reported by the callback that doRequest installs.
            if (error.getExceptionCode() > 0) {
                if (callback != null) {
                    callback.onFailure(error, msg);
                    return;
                }
                return;
            }
            // no error code: retry once against the BGP address
            owner.doRequest(context, backupUrl, method, params, callback);
        }
    }

    @Override
    public void onSuccess(com.rennonix.xutils.http.ResponseInfo<String> response) {
        // Unlike the other handlers, this one does not call the superclass method first.
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
