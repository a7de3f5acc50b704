package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.pay.PayInfo;

class OrderWaitingPage extends WaitingPage {
    private OrderHandler handler;

    OrderWaitingPage(OrderPayProcessor processor, String orderUrl, PayInfo payInfo) {
        // The processor knows no activity, so the view is made in the game's.
        super(XSDK.getInstance().getActivity());
        handler = new OrderHandler(processor, orderUrl, payInfo);
    }

    @Override
    void handOrder() {
        handler.start();
    }
}
