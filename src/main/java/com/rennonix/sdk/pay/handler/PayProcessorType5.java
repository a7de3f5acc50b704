/*
 * Pay type 5, which equals its processor type, hands the order link to the dispatcher's app pay
 * path; it differs from type 2 only in the pay type passed and the hint resource.
 */
package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.order.OrderCallback2;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

/**
 * Alipay app: the order's link is opened in the installed app.
 */
public class PayProcessorType5 extends OrderPayProcessor {
    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getPayType() {
        return 5;
    }

    @Override
    public String getEmptyHint(PayHost host) {
        // Looked up by name, so a missing string resource gives id 0.
        return host.getActivity().getString(ResourceUtils.getString("pay_hint_alipay"));
    }

    @Override
    protected void requestOrder(String orderUrl, OrderCallback2 callback) {
        OrderManager.getInstance().getDispatcher().startAppPay(getPayType(), orderUrl, callback);
    }
}
