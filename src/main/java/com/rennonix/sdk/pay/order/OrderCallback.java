package com.rennonix.sdk.pay.order;

/**
 * Answer of one pay-list, order or order-result request.
 */
public interface OrderCallback {
    void onSuccess(String result);

    void onFailure(int code, String message);
}
