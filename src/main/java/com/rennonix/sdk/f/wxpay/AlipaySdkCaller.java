package com.rennonix.sdk.f.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import com.rennonix.sdk.f.dialog.DialogHolder;
import com.rennonix.sdk.pay.order.OrderCallback2;

/**
 * The Alipay SDK, called by reflection since its classes are in the app only when the game
 * adds them: its pay call blocks, so it runs on its own thread behind the wait dialog.
 */
public class AlipaySdkCaller {
    public static void pay(final Activity activity, final String orderInfo, final OrderCallback2 callback) {
        final DialogHolder dialog = new DialogHolder(activity);
        final Handler handler = new Handler(Looper.getMainLooper());
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 201;
                String message = "充值失败";
                try {
                    Class<?> cls = Class.forName(PayChannelNames.getAlipayPayTaskClassName());
                    Object task = cls.getConstructor(Activity.class).newInstance(activity);
                    Map result = (Map) cls.getMethod("payV2", String.class, boolean.class).invoke(task, orderInfo, true);
                    String status = String.valueOf(result.get("resultStatus"));
                    // 9000 paid, 6001 cancelled by the player
                    if ("9000".equals(status)) {
                        code = 200;
                    } else if ("6001".equals(status)) {
                        code = 202;
                    }
                    message = String.valueOf(result.get("memo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int resultCode = code;
                final String resultMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        callback.onResult(resultCode, resultMessage);
                    }
                });
            }
        }).start();
    }
}
