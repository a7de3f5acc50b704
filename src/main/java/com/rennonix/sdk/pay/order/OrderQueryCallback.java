package com.rennonix.sdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.utils.NetUtils;

class OrderQueryCallback extends PayOrderModelImpl.BaseOrderRequest {

    final PayOrderModelImpl orderModel;
    final OrderCallback callback;
    final Context context;

    OrderQueryCallback(PayOrderModelImpl orderModel,
            final OrderCallback callback, Context application) {
        this.orderModel = orderModel;
        this.callback = callback;
        this.context = application;
    }

    @Override
    public void onFailure(com.rennonix.xutils.exception.HttpException requestInfo, String fromCache) {
        if (callback == null) {
            return;
        }
        String errMsg = "订单信息为空\n" + fromCache;
        int code = NetUtils.getErrorCode(fromCache);
        if (code > 0) {
            errMsg = NetUtils.getErrorMessage(context, code);
        }
        callback.onFailure(0, errMsg);
    }

    @Override
    public void onSuccess(com.rennonix.xutils.http.ResponseInfo<String> errorResponse) {
        super.onSuccess(errorResponse);
        if (callback == null) {
            return;
        }
        String content = (String) errorResponse.result;
        if (TextUtils.isEmpty(content)) {
            callback.onFailure(0, "订单信息为空");
            return;
        }
        // Any HTML page counts as a failure. The text extracted from it is dropped and a fixed
        // message is reported instead.
        String err = PayOrderModelImpl.extractHtmlError(content);
        if (TextUtils.isEmpty(err)) {
            callback.onSuccess(content);
        } else {
            callback.onFailure(0, "订单信息错误");
        }
    }
}
