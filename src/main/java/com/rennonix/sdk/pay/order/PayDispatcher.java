/*
 * OrderManager calls release on pause, reset on resume and openPayActivity for sendResult; the
 * start methods take the order payload and answer through an OrderCallback2.
 */
package com.rennonix.sdk.pay.order;

import android.content.Context;
import android.content.Intent;

/**
 * Hands orders to the pay channels and brings their results back.
 */
public interface PayDispatcher {
    void startSdkPay(int payType, String payload, OrderCallback2 callback);

    void startAppPay(int payType, String payload, OrderCallback2 callback);

    void openPayActivity(Intent intent);

    void release();

    void reset();

    void dispatchPayResult(String payType, String payload, boolean success, OrderCallback2 callback);

    boolean isSdkPayAvailable(int payType);

    boolean isAppPayAvailable(Context context, int payType);
}
