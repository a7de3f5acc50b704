/*
 * Starts a WeChat payment from a server order reply and reports setup failures through
 * OrderCallback2 with code 201. pay checks for the callback activity, registers the callback and
 * order number on the WxPayManager singleton, then builds the pay request by reflection and sends
 * it. The final result arrives later through WxPayManager. Key and field names come from
 * PayChannelNames.
 */
package com.rennonix.sdk.f.wxpay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rennonix.sdk.pay.order.OrderCallback2;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayHelper {
    private static String TAG = "wxPay";

    /**
     * Example: a reply with result 3 and message x sends no request and reports 201 with 3 and x
     * in the text. A reply with no result counts as -1.
     */
    public static void pay(Context context, String params, OrderCallback2 callback) {
        if (!isInstalled(context)) {
            if (callback != null) {
                callback.onResult(201, "微信充值结果将无法回调，原因：未定义微信回调Activity");
            }
        } else {
            // The callback is registered before parsing, so WxPayManager holds it even when this
            // call goes on to report an error itself.
            WxPayManager.getInstance().setCallback(callback);
            try {
                JSONObject json = new JSONObject(params);
                int result = -1;
                if (json.has("result")) {
                    result = json.getInt("result");
                }

                // Only result 0 with a data object sends a request. Any missing string key throws
                // JSONException and yields the generic order error.
                if (result == 0 && json.has("data")) {
                    json = json.getJSONObject("data");
                    String appId = json.getString("appid");
                    String orderId = json.getString(PayChannelNames.getOrderNoKey());
                    String packageValue = json.getString("package");
                    String timeStamp = json.getString(PayChannelNames.getTimestampKey());
                    String nonceStr = json.getString(PayChannelNames.getNonceStrKey());
                    String prepayId = json.getString(PayChannelNames.getPrepayIdKey());
                    String sign = json.getString("sign");
                    // Stored so WxPayManager can append the order number to its success and
                    // failure messages.
                    WxPayManager.getInstance().setOrderNo(orderId);
                    // The pay request is created and filled in by reflection
                    Class cls = Class.forName(PayChannelNames.getRequestClassName());
                    // The class needs a public no-argument constructor and accessible declared
                    // fields. Any reflection error falls into the generic catch and reports 201.
                    Object payReq = cls.newInstance();
                    Field appIdField = cls.getDeclaredField("appId");
                    Field nonceStrField = cls.getDeclaredField(PayChannelNames.getNonceStrField());
                    Field prepayIdField = cls.getDeclaredField(PayChannelNames.getPrepayIdField());
                    Field orderNoField = cls.getDeclaredField(PayChannelNames.getOrderNoField());
                    Field timeStampField = cls.getDeclaredField(PayChannelNames.getTimestampField());
                    Field packageField = cls.getDeclaredField(PayChannelNames.getPackageField());
                    Field signField = cls.getDeclaredField("sign");
                    appIdField.set(payReq, appId);
                    nonceStrField.set(payReq, nonceStr);
                    prepayIdField.set(payReq, prepayId);
                    orderNoField.set(payReq, orderId);
                    timeStampField.set(payReq, timeStamp);
                    packageField.set(payReq, packageValue);
                    signField.set(payReq, sign);
                    // The reply's app id both creates and registers the API. The send result is
                    // not checked, and the method returns without calling back, leaving the
                    // outcome to WxPayManager.
                    IWXAPI payAPI = WXAPIFactory.createWXAPI(context, appId);
                    payAPI.registerApp(appId);
                    payAPI.sendReq((BaseReq) payReq);
                    return;
                }
                String message = "";
                if (json.has("message")) {
                    message = json.getString("message");
                }

                if (callback != null) {
                    callback.onResult(201, "订单错误！ (" + result + ")\n" + message);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onResult(201, "订单错误！");
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onResult(201, "订单错误！");
                }
            }

        }
    }

    /**
     * Checks whether the app declares the callback activity, named by the package name plus a
     * suffix; it does not look for WeChat itself. A missing activity is logged, and an exception
     * also yields false.
     */
    public static boolean isInstalled(Context context) {
        try {
            String callbackActivity = context.getPackageName() + PayChannelNames.getCallbackActivitySuffix();
            if (hasActivity(context, context.getPackageName(), callbackActivity)) {
                return true;
            }
            String message = "微信充值结果将无法回调，原因：未定义 " + callbackActivity;
            Log.i(TAG, message + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves an explicit intent for the component; a non-null match means the activity is
     * declared.
     */
    private static boolean hasActivity(Context context, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

}
