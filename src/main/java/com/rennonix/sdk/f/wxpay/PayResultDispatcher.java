package com.rennonix.sdk.f.wxpay;

import android.app.Activity;
import android.content.Intent;

import com.rennonix.sdk.pay.order.OrderCallback2;

/**
 * Hands results that come back to the game on to the pay channels.
 */
public class PayResultDispatcher {
    // An activity result the game passes on (XSDK.onActivityResult).
    public static void dispatch(int requestCode, int resultCode, Intent data) {
        WxPayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // A result a channel reports itself: success hands the payload on as the order to query.
    public static void dispatch(Activity activity, String payType, String payload, boolean success, OrderCallback2 callback) {
        if (callback != null) {
            callback.onResult(success ? 200 : 201, payload);
        }
    }
}
