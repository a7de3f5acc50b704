/*
 * Singleton bridge between the WeChat callback activity and the payment flow. The activity passes
 * its intents to onCreate or onNewIntent, which hand them to the WeChat API. onResp posts the
 * error code through WxPayHandler, so dispatchResult runs on the handler's thread and calls the
 * callback set by WxPayHelper with the stored order number. Both intent methods return true.
 */
package com.rennonix.sdk.f.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rennonix.sdk.pay.order.OrderCallback2;
import com.rennonix.sdk.utils.Logger;

/**
 * Receives WeChat responses for the callback activity and maps the error code to an OrderCallback2
 * result: 200 success, 202 cancel, 201 for the other listed codes.
 */
public class WxPayManager implements IWXAPIEventHandler {
    private OrderCallback2 callback = null;
    private static WxPayManager instance;
    /**
     * Created with the instance, so the thread of the first getInstance call decides which looper
     * delivers results, and that thread must have a looper.
     */
    private Handler handler = new WxPayHandler(this);
    private String orderNo = "";
    private IWXAPI api;
    private boolean keepOpen = true;
    private boolean intentHandled = false;

    public static WxPayManager getInstance() {
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    public WxPayManager() {
    }

    /**
     * Codes outside 0 to -5 leave result 0 and an empty message. Example: code -1 gives 201 with
     * the order number appended, while -2 gives 202 with no order number.
     */
    void dispatchResult(int code) {
        if (callback == null) {
            return;
        }

        String msg = "";
        int result = 0;
        switch (code) {
            case 0:
                result = 200;
                msg = "订单号：" + orderNo;
                break;
            case -1:
                result = 201;
                msg = "充值失败(ERR_COMM)";
                msg += "\n订单号: " + orderNo;
                break;
            case -2:
                result = 202;
                msg = "充值取消";
                break;
            case -3:
                result = 201;
                msg = "发送失败";
                msg += "\n订单号: " + orderNo;
                break;
            case -4:
                result = 201;
                msg = "微信验证失败";
                break;
            case -5:
                result = 201;
                msg = "您的微信版本不支持充值，请升级微信";
                break;
        }
        callback.onResult(result, msg);
    }

    /**
     * Intents carrying neither WeChat extra are rejected without touching the API, so a plain
     * launch of the activity is not treated as a response.
     */
    private boolean handleIntent(Intent intent) {
        if (intent.getIntExtra("_mmessage_sdkVersion", -1) == -1 && intent.getStringExtra("_mmessage_content") == null) {
            return false;
        }
        return api.handleIntent(intent, this);
    }

    public void setCallback(OrderCallback2 callback) {
        this.callback = callback;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("", "wx pay callback, onActivityResult");
        return false;
    }

    /**
     * The API is created here, and handleIntent needs it to pass WeChat intents on, so onNewIntent
     * relies on onCreate having run first.
     */
    public boolean onCreate(Context context, Intent intent, Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(context, "");
        intentHandled = handleIntent(intent);
        Logger.logInfo("", "wx pay callback, onCreate");
        return keepOpen;
    }

    public boolean onNewIntent(Intent intent) {
        intentHandled = handleIntent(intent);
        Logger.logInfo("", "wx pay callback, onNewIntent");
        return keepOpen;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // -999 marks a non-pay response and reaches dispatchResult as an unlisted code.
        int result = -999;
        // 5 is the pay response type
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp != null) {
            result = resp.errCode;
        }
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

}
