package com.rennonix.sdk.pay.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * One place for the pay pages to reach the server (PayOrderModel) and the pay channels
 * (PayDispatcher). Remembers the order last queried until clear.
 */
public class OrderManager {
    private static OrderManager instance;
    private PayOrderModel model = new PayOrderModelImpl();
    private PayDispatcher dispatcher = new PayDispatcherImpl();
    private Context context;
    private String orderNo = "";

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public PayDispatcher getDispatcher() {
        return dispatcher;
    }

    public String getOrderNo() {
        return orderNo;
    }

    // Whether the channel of an SDK pay type is in this app.
    public boolean isPayTypeSupported(int payType) {
        return dispatcher.isSdkPayAvailable(payType);
    }

    // Whether the pay app the type needs is installed.
    public boolean isSupported(Context context, int payType) {
        return dispatcher.isAppPayAvailable(context, payType);
    }

    public void requestPayList(Context context, OrderCallback callback) {
        this.context = context.getApplicationContext();
        model.requestPayList(context, callback);
    }

    public void createOrder(Context context, int payType, int money, String callbackInfo, OrderCallback callback) {
        this.context = context.getApplicationContext();
        model.requestOrder(context, payType, money, callbackInfo, callback);
    }

    public void query(Context context, String orderId, OrderCallback callback) {
        this.context = context.getApplicationContext();
        orderNo = orderId;
        model.queryOrder(context, orderId, callback);
    }

    /**
     * Asks the server for the order's result once more, without waiting for the answer. An empty
     * number asks nothing.
     */
    public void queryOrder(String orderNo, String message) {
        if (TextUtils.isEmpty(orderNo) || context == null) {
            return;
        }
        model.queryOrder(context, orderNo, null);
    }

    // Reopens the pay activity with the result extras.
    public void sendResult(Intent intent) {
        dispatcher.openPayActivity(intent);
    }

    public void resume() {
        dispatcher.reset();
    }

    public void pause() {
        dispatcher.release();
    }

    public void clear() {
        orderNo = "";
    }
}
