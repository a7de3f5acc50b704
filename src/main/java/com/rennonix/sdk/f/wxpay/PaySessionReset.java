package com.rennonix.sdk.f.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rennonix.sdk.pay.order.OrderCallback2;

/**
 * The pay session of an order opened outside the game: in its pay app when the app takes the
 * order's link, else as a web page. When the player is back in the game, reset hands the order id
 * (the link's "orderId") on to be queried.
 */
public class PaySessionReset {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static OrderCallback2 callback;
    private static String orderId;

    public static void pay(Activity activity, String url, OrderCallback2 callback) {
        open(activity, url, WECHAT_PACKAGE, callback);
    }

    public static void open(Activity activity, String url, String appPackage, OrderCallback2 callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(appPackage);
        if (appPackage != null && activity.getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setPackage(null);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            callback.onResult(201, "无法打开支付页面");
            return;
        }
        PaySessionReset.callback = callback;
        orderId = Uri.parse(url).getQueryParameter("orderId");
    }

    public static void reset() {
        if (callback == null) {
            return;
        }
        OrderCallback2 ended = callback;
        callback = null;
        ended.onResult(200, orderId);
    }

    public static boolean isAvailable(Context context) {
        return isInstalled(context, WECHAT_PACKAGE);
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
