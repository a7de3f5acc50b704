/*
 * Shows the loading page and asks OrderManager for the pay list. OrderCallbackFirst receives this
 * view, and the package-private setItems, showPayMethods and showError sit in the same package for
 * it. Both outcomes remove the loading page before showing the method page or the failure result.
 */
package com.rennonix.sdk.f.dialog;

import java.util.List;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

/**
 * Loads the pay methods behind the two-ball loading page, then shows them on the method page.
 */
public class LoadingView {
    private PayHost host;
    private List items;
    String orderNo;

    public LoadingView(PayHost host) {
        this.host = host;
        // The order number is captured once, when the view is built.
        orderNo = OrderManager.getInstance().getOrderNo();
    }

    public void show() {
        host.showLoading(1);
        OrderManager.getInstance().requestPayList(host.getActivity(), new OrderCallbackFirst(this));
    }

    void setItems(List items) {
        this.items = items;
    }

    void showPayMethods() {
        // The loading page comes off before the method page is pushed. If setItems was never
        // called, the method page receives null items.
        host.popPersistent();
        host.pushPage(new PayMethodHost(host, items));
    }

    void showError() {
        host.popPersistent();
        PayResultDialog.showFail(host, host.getActivity().getString(ResourceUtils.getString("pay_list_fail")));
    }
}
