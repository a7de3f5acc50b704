/*
 * Handles the order reply for a LoadingView. A failure, or a reply that parses to no pay items,
 * shows the error state, and the empty case also queries the view's order number. A non-empty list
 * is stored on the view and the pay methods are shown.
 */
package com.rennonix.sdk.f.dialog;

import java.util.List;

import com.rennonix.sdk.pay.order.OrderCallback;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.pay.order.PayItemParser;

class OrderCallbackFirst implements OrderCallback {
    final LoadingView owner;

    OrderCallbackFirst(LoadingView owner) {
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
            owner.showPayMethods();
        } else {
            OrderManager.getInstance().queryOrder(owner.orderNo, "");
            owner.showError();
        }
    }
}
