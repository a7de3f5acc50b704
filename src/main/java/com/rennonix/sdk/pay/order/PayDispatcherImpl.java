/*
 * Routes payment requests to channel helpers by integer pay type, using the current activity from
 * XSDK for each launch. SDK pay and app pay accept separate type sets (1 and 3 versus 2 and 5).
 * The matching availability checks either probe for a channel class or ask the helper. reset
 * clears state in PaySessionReset and AlipayCaller, and release does nothing.
 */
package com.rennonix.sdk.pay.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.f.wxpay.AlipayCaller;
import com.rennonix.sdk.f.wxpay.AlipaySdkCaller;
import com.rennonix.sdk.f.wxpay.PayChannelNames;
import com.rennonix.sdk.f.wxpay.PayResultDispatcher;
import com.rennonix.sdk.f.wxpay.PaySessionReset;
import com.rennonix.sdk.f.wxpay.WxPayHelper;
import com.rennonix.sdk.utils.Logger;

public class PayDispatcherImpl implements PayDispatcher {

    /**
     * Class.forName either returns a class or throws, so this yields true when the name loads and
     * false on any caught exception.
     */
    private boolean isClassAvailable(String className) {
        try {
            return Class.forName(className) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void startSdkPay(int payType, String payload, OrderCallback2 callback) {
        Activity activity = XSDK.getInstance().getActivity();
        // Types other than 1 and 3 fall through without starting anything or calling the callback.
        switch (payType) {
            case 1: {
                WxPayHelper.pay(activity, payload, callback);
            }
            break;
            case 3: {
                AlipaySdkCaller.pay(activity, payload, callback);
            }
            break;
        }

    }

    @Override
    public void startAppPay(int payType, String payload, OrderCallback2 callback) {
        Activity activity = XSDK.getInstance().getActivity();
        // Types other than 2 and 5 are ignored the same way.
        switch (payType) {
            case 2: {
                PaySessionReset.pay(activity, payload, callback);
            }
            break;
            case 5: {
                AlipayCaller.pay(activity, payload, callback);
            }
            break;
        }
    }

    @Override
    public void openPayActivity(Intent intent) {
        Logger.logDebug("openPayActivity");
        Activity activity = XSDK.getInstance().getActivity();
        // Posting on the decor view runs the launch on the UI thread 200 ms later. The activity
        // must be non-null here.
        activity.getWindow().getDecorView().postDelayed(new OpenPayActivityTask(this, activity, intent), 200L);

    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
        PaySessionReset.reset();
        AlipayCaller.reset();
    }

    @Override
    public void dispatchPayResult(String payType, String payload, boolean success,
            OrderCallback2 callback) {
        PayResultDispatcher.dispatch(XSDK.getInstance().getActivity(),
                payType, payload, success, callback);
    }

    @Override
    public boolean isSdkPayAvailable(int payType) {
        // Unlisted types report true, so only 1 and 3 can be rejected, and only when their channel
        // class fails to load.
        switch (payType) {
            case 1:
                return isClassAvailable(PayChannelNames.getWxPayClassName());
            case 3:
                return isClassAvailable(PayChannelNames.getAlipayPayTaskClassName());
        }
        return true;
    }

    @Override
    public boolean isAppPayAvailable(Context context, int payType) {
        switch (payType) {
            // Types 1 and 2 share the PaySessionReset check.
            case 1:
            case 2:
                return PaySessionReset.isAvailable(context);
            case 5:
                return AlipayCaller.isAvailable(context);
        }

        return true;
    }
}
