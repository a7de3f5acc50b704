/*
 * Turns the reply to a sykey request into one call on an AccountSession.Callback. onSuccess
 * receives the sykey field when the body parses as JSON and contains it, and every other
 * non-cancelled outcome calls onFailure. When the callback is null, each outcome stops after
 * logging.
 */
package com.rennonix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.sdk.utils.UiUtils;
import com.rennonix.xutils.exception.HttpException;
import com.rennonix.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class SykeyCallback extends BaseRequestCallback {
    final AccountSession.Callback callback;
    final Context context;

    SykeyCallback(Context ctx, AccountSession.Callback cb) {
        this.context = ctx;
        this.callback = cb;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        super.onFailure(error, msg);
        logResponse("", error, msg);
        if (isCancelled()) {
            return;
        }
        String errMsg = "";
        // Only a positive error code parsed from the failure message maps to a localized text;
        // otherwise onFailure gets an empty message.
        int errCode = NetUtils.getErrorCode(msg);
        if (errCode > 0) {
            errMsg = NetUtils.getErrorMessage(context, errCode);
        }
        if (callback != null)callback.onFailure(errMsg);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);

        logResponse("", responseInfo);
        if (isCancelled()) {
            return;
        }

        String body = responseInfo.result;
        // An error-response body is both shown as a toast and passed on as the failure message.
        if (AccountSession.isErrorResponse(body)) {
            UiUtils.showShortToast(context, "" + body);
            if (callback != null)callback.onFailure("" + body);
            return;
        }
        // Any body containing "error" anywhere fails before parsing, even valid JSON that holds a
        // sykey.
        if (TextUtils.isEmpty(body) || body.indexOf("error") >= 0) {
            if (callback != null)callback.onFailure("");
            return;
        }
        try {
            JSONObject obj = new JSONObject(body);
            // getString throws when sykey is missing, and the catch reports that as a failure.
            String sykey = obj.getString("sykey");
            if (callback != null)callback.onSuccess(sykey);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null)callback.onFailure("");
        }
    }
}
