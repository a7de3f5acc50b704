/*
 * Starts a payment only for a logged-in user. It keeps the caller's listener in a static field,
 * stores the server id, and opens PayActivity with the product's name, amount and callback data as
 * extras. It also forwards activity results to PayResultDispatcher, adds the session token to
 * requests, and resets payment state.
 */
package com.rennonix.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.rennonix.sdk.ProductInfo;
import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.account.LoginController;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.f.wxpay.AlipayCaller;
import com.rennonix.sdk.f.wxpay.PayResultDispatcher;
import com.rennonix.sdk.f.wxpay.PaySessionReset;
import com.rennonix.sdk.ui.ResourceUtils;

public class PayLauncher {
    /**
     * Holds one listener at a time. Each successful startPay replaces it, and clearListener drops
     * it.
     */
    private static SdkListener listener;

    public static SdkListener getListener() {
        return listener;
    }

    public static void dispatchResult(int requestCode, int resultCode, Intent data) {
        PayResultDispatcher.dispatch(requestCode, resultCode, data);
    }

    public static void startPay(Activity activity, ProductInfo info, SdkListener listener) {
        // When the user is not logged in, no screen opens. A short toast is shown, and a non-null
        // listener gets onFailure with code 0.
        if (LoginController.getInstance().isLogin()) {
            PayLauncher.listener = listener;
            ClientInfoStore.getInstance(activity).serverId = info.serverId;
            // ResourceUtils is initialised before PayActivity opens, because the activity looks up
            // its layout, ids and dimensions through it.
            ResourceUtils.init(activity);
            Intent intent = new Intent();
            intent.putExtra("money", info.money);
            intent.putExtra("callbackInfo", info.callbackInfo);
            intent.putExtra("name", info.productName);
            PayActivity.openActivity(activity, intent, "openPayActivity");
        } else {
            Toast.makeText(activity, "请先登录！", Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onFailure(0, "用户未登录");
        }
    }

    public static void sendAuthorizedRequest(Context context, com.rennonix.xutils.http.RequestParams params) {
        // The current login session's token is added as the "oauth_token" query parameter before
        // ClientInfoStore sends the request.
        params.addQueryStringParameter("oauth_token", LoginController.getInstance().getSession().token);
        ClientInfoStore.getInstance(context).send(params);
    }

    public static void clearListener() {
        listener = null;
    }

    public static void resetSession() {
        AlipayCaller.reset();
        PaySessionReset.reset();
    }
}
