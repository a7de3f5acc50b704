/*
 * Deferred call: running it asks the callback's processor to confirm a successful payment of
 * orderInfo against the callback's host.
 */
package com.rennonix.sdk.pay.handler;

class SuccessConfirmTask implements Runnable {
    final SuccessPayCallback callback;
    final String orderInfo;

    SuccessConfirmTask(SuccessPayCallback callback, String orderInfo) {
        this.callback = callback;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        callback.processor.confirmSuccess(callback.host, orderInfo);
    }
}
