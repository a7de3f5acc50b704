/*
 * Handles an order reply for a LoadingView by storing the parsed pay items without switching to
 * the pay-method display. A failure or an empty list shows the error state, and the empty case
 * also queries the view's order number first.
 */
package com.rennonix.sdk.f.dialog;

import java.util.List;

import com.rennonix.sdk.pay.order.OrderCallback;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.pay.order.PayItemParser;

class OrderCallbackSecond implements OrderCallback {
    final LoadingView owner;

    OrderCallbackSecond(LoadingView owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(int code, String message) {
        owner.showError();
    }

    @Override
    public void onSuccess(String json) {
        List items = new PayItemParser().parsePayItems(json);
        if (items.size() > 0) {
            owner.setItems(items);
        } else {
            OrderManager.getInstance().queryOrder(owner.orderNo, "");
            owner.showError();
        }
    }
}
