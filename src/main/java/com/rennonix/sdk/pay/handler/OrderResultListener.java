/*
 * Maps a result code for an OrderHandler's order to a PayActivity return using handler.payInfo.
 * Code 200 sends a query with info as the order id, 202 sends a cancel, and any other code sends a
 * failure with info as the message.
 */
package com.rennonix.sdk.pay.handler;

import com.rennonix.sdk.pay.PayActivity;
import com.rennonix.sdk.pay.order.OrderCallback2;

class OrderResultListener implements OrderCallback2 {
    final OrderHandler handler;

    OrderResultListener(OrderHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int code, CharSequence info) {
        switch (code) {
            case 200:
                PayActivity.returnQuery(handler.payInfo, info.toString());
                break;
            case 202:
                PayActivity.returnCancel(handler.payInfo);
                break;
            default:
                PayActivity.returnFail(handler.payInfo, info.toString());
                break;
        }
    }
}
