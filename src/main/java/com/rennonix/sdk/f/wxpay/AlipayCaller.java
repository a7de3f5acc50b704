package com.rennonix.sdk.f.wxpay;

import android.app.Activity;
import android.content.Context;

import com.rennonix.sdk.pay.order.OrderCallback2;

/**
 * The Alipay app channel: the same pay session as PaySessionReset, in the Alipay app.
 */
public class AlipayCaller {
    static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static void pay(Activity activity, String url, OrderCallback2 callback) {
        PaySessionReset.open(activity, url, ALIPAY_PACKAGE, callback);
    }

    public static void reset() {
        PaySessionReset.reset();
    }

    public static boolean isAvailable(Context context) {
        return PaySessionReset.isInstalled(context, ALIPAY_PACKAGE);
    }
}
