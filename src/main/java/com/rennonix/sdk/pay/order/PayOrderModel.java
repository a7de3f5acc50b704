/*
 * Server side of paying, driven by OrderManager; each request answers through an OrderCallback,
 * which queryOrder may receive as null from OrderManager.queryOrder.
 */
package com.rennonix.sdk.pay.order;

import android.content.Context;

public interface PayOrderModel {
    String buildOrderUrl(Context context, int payType, int money, String callbackInfo);

    void requestOrder(Context context, int payType, int money, String callbackInfo, OrderCallback oc);

    void loadCachedOrder(Context context, OrderCallback oc);

    void saveCachedOrder(Context context, String content);

    void queryOrder(Context context, String orderNo, OrderCallback oc);

    void requestPayList(Context context, OrderCallback oc);
}
