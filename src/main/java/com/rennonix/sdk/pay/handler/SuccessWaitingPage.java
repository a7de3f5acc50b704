/*
 * Waiting page for processors that report success themselves: on attach it hands orderInfo to the
 * processor's channel, and a listener built once from the context, message and product receives
 * the answer.
 */
package com.rennonix.sdk.pay.handler;

import android.content.Context;

import com.rennonix.sdk.pay.PayInfo;

class SuccessWaitingPage extends WaitingPage {
    private SuccessPayProcessor processor;
    private String orderInfo;
    private SuccessPayProcessor.SuccessCallbackListener listener;

    SuccessWaitingPage(SuccessPayProcessor processor, String orderInfo, Context context, String message, PayInfo payInfo) {
        super(context);
        this.processor = processor;
        this.orderInfo = orderInfo;
        listener = new SuccessPayProcessor.SuccessCallbackListener(context, message, payInfo);
    }

    @Override
    void handOrder() {
        processor.requestOrder(orderInfo, listener);
    }
}
