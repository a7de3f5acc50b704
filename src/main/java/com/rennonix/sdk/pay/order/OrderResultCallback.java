/*
 * Turns the HTTP response of a pay-result query into exactly one OrderCallback call. Transport
 * errors and empty, HTML or malformed bodies become onFailure, and a JSON body is judged by its
 * "code" field.
 */
package com.rennonix.sdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.utils.NetUtils;

import org.json.JSONObject;

class OrderResultCallback extends PayOrderModelImpl.BaseOrderRequest {

    final PayOrderModelImpl orderModel;
    final OrderCallback callback;
    final String orderId;
    final Context context;

    OrderResultCallback(PayOrderModelImpl orderModel,
            final OrderCallback callback, String orderNo, Context context) {
        this.orderModel = orderModel;
        this.callback = callback;
        this.orderId = orderNo;
        this.context = context;
    }

    @Override
    public void onFailure(com.rennonix.xutils.exception.HttpException error, String msg) {
        if (callback == null) {
            return;
        }
        // The default message is the fixed prefix plus the raw error text. When NetUtils reads a
        // positive code from that text, the localized message for that code replaces it entirely;
        // the code passed on is still 0.
        String errMsg = "订单结果为空\n" + msg;
        int code = NetUtils.getErrorCode(msg);
        if (code > 0) {
            errMsg = NetUtils.getErrorMessage(context, code);
        }
        callback.onFailure(0, errMsg);
    }

    @Override
    public void onSuccess(com.rennonix.xutils.http.ResponseInfo<String> responseInfo) {
        // Super runs first so the base class logs the raw body even when no callback is
        // registered.
        super.onSuccess(responseInfo);
        if (callback == null) {
            return;
        }
        String resultStr = responseInfo.result;
        if (TextUtils.isEmpty(resultStr)) {
            callback.onFailure(0, "订单结果为空");
            return;
        }
        String err = PayOrderModelImpl.extractHtmlError(resultStr);
        if (TextUtils.isEmpty(err)) {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                int resultCode = jsonObject.getInt("code");
                // Only 10000 counts as success. For example, {"code":10001} gives onFailure(10001,
                // orderId), with the order id as the message. A missing "code" key throws and ends
                // in the catch with code 0.
                if (resultCode != 10000) {
                    callback.onFailure(resultCode, orderId);
                } else {
                    callback.onSuccess(null);
                }
            } catch (Exception e) {
                callback.onFailure(0, "订单结果错误");
            }
        } else {
            callback.onFailure(0, "订单结果错误");
        }
    }
}
