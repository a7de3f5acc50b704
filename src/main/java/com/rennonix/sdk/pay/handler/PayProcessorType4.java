/*
 * Opens the order link in the game's activity with no target app, so the system picks a handler.
 * If none starts, the callback gets 201; otherwise the link's order id is handed on when the
 * session is reset.
 */
package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.f.wxpay.PaySessionReset;
import com.rennonix.sdk.pay.order.OrderCallback2;

/**
 * Pay on the order's web page.
 */
public class PayProcessorType4 extends OrderPayProcessor {
    @Override
    public int getType() {
        return 4;
    }

    @Override
    public int getPayType() {
        return 4;
    }

    @Override
    protected void requestOrder(String orderUrl, OrderCallback2 callback) {
        PaySessionReset.open(XSDK.getInstance().getActivity(), orderUrl, null, callback);
    }
}
