/*
 * Deferred call: running it asks the callback's processor to confirm the order at orderUrl against
 * the callback's host.
 */
package com.rennonix.sdk.pay.handler;

class OrderConfirmTask implements Runnable {
    final OrderPayCallback callback;
    final String orderUrl;

    OrderConfirmTask(OrderPayCallback callback, String orderUrl) {
        this.callback = callback;
        this.orderUrl = orderUrl;
    }

    @Override
    public void run() {
        callback.processor.confirmOrder(callback.host, orderUrl);
    }
}
