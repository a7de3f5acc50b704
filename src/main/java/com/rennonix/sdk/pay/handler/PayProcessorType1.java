/*
 * Pay type 1, which equals its processor type, hands the order string to the dispatcher's SDK pay
 * path, and the channel's answer reaches the given callback.
 */
package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.order.OrderCallback2;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

/**
 * WeChat through its SDK: the order is the WeChat pay request.
 */
public class PayProcessorType1 extends SuccessPayProcessor {
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getPayType() {
        return 1;
    }

    @Override
    public String getEmptyHint(PayHost host) {
        // The hint string is found by name; getIdentifier gives 0 when it is missing, and
        // getString then throws.
        return host.getActivity().getString(ResourceUtils.getString("pay_hint_wechat"));
    }

    @Override
    protected void requestOrder(String orderUrl, OrderCallback2 callback) {
        OrderManager.getInstance().getDispatcher().startSdkPay(getPayType(), orderUrl, callback);
    }
}
