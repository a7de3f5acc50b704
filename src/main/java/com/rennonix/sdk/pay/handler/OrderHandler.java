package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.pay.PayInfo;

/**
 * Hands one order to its processor's channel; the channel answers through OrderResultListener.
 */
class OrderHandler {
    final OrderPayProcessor processor;
    final String orderUrl;
    final PayInfo payInfo;

    OrderHandler(OrderPayProcessor processor, String orderUrl, PayInfo payInfo) {
        this.processor = processor;
        this.orderUrl = orderUrl;
        this.payInfo = payInfo;
    }

    void start() {
        processor.requestOrder(orderUrl, new OrderResultListener(this));
    }
}
