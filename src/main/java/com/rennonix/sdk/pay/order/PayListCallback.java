/*
 * Adapts the pay-list HTTP response to an OrderCallback. On success it passes the raw body text
 * through unparsed.
 */
package com.rennonix.sdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.utils.NetUtils;

class PayListCallback extends PayOrderModelImpl.BaseOrderRequest {

    final PayOrderModelImpl orderModel;
    final OrderCallback callback;
    final Context context;

    PayListCallback(PayOrderModelImpl orderModel, OrderCallback callback,
            Context context) {
        this.orderModel = orderModel;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onFailure(com.rennonix.xutils.exception.HttpException error, String msg) {
        if (callback == null) {
            return;
        }
        // The fixed prefix plus the raw error text is replaced by the localized NetUtils message
        // whenever a positive error code can be read from the text. The failure code passed on is
        // 0.
        String errMsg = "订单信息为空\n" + msg;
        int code = NetUtils.getErrorCode(msg);
        if (code > 0) {
            errMsg = NetUtils.getErrorMessage(context, code);
        }
        callback.onFailure(0, errMsg);
    }

    @Override
    public void onSuccess(com.rennonix.xutils.http.ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        if (callback == null) {
            return;
        }
        String content = responseInfo.result;
        // An empty body is reported as a failure rather than as an empty list.
        if (TextUtils.isEmpty(content)) {
            callback.onFailure(0, "充值列表为空");
        } else {
            callback.onSuccess(content);
        }

    }
}
