package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.pay.order.OrderCallback2;
import com.rennonix.sdk.pay.order.OrderManager;

/**
 * The Alipay SDK, offered only when its classes are in the app.
 */
public class PayProcessorType3 extends SuccessPayProcessor {
    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getPayType() {
        return 3;
    }

    @Override
    protected void requestOrder(String orderUrl, OrderCallback2 callback) {
        OrderManager.getInstance().getDispatcher().startSdkPay(getPayType(), orderUrl, callback);
    }
}
