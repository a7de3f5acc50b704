/*
 * Handler that turns messages with what 1, sent by WxPayManager.onResp, into dispatchResult calls
 * with arg1 as the WeChat error code. Any other message is ignored.
 */
package com.rennonix.sdk.f.wxpay;

import android.os.Handler;
import android.os.Message;

class WxPayHandler extends Handler {
    final WxPayManager owner;

    WxPayHandler(WxPayManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.what == 1) {
            owner.dispatchResult(msg.arg1);
        }
    }
}
