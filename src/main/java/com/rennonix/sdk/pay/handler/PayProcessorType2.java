/*
 * Pay type 2, which equals its processor type, hands the order link to the dispatcher's app pay
 * path, so it depends on the pay app being installed, which OrderManager.isSupported checks
 * through the dispatcher.
 */
package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.order.OrderCallback2;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

/**
 * WeChat app: the order's link is opened in the installed app.
 */
public class PayProcessorType2 extends OrderPayProcessor {
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getPayType() {
        return 2;
    }

    @Override
    public String getEmptyHint(PayHost host) {
        // Uses the same WeChat hint resource as type 1.
        return host.getActivity().getString(ResourceUtils.getString("pay_hint_wechat"));
    }

    @Override
    protected void requestOrder(String orderUrl, OrderCallback2 callback) {
        OrderManager.getInstance().getDispatcher().startAppPay(getPayType(), orderUrl, callback);
    }
}
