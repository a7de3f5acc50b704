package com.rennonix.sdk.pay.order;

/**
 * Answer of a pay channel: 200 paid or handed on (info is then the order id or message), 202
 * cancelled, any other code failed with info as the message.
 */
public interface OrderCallback2 {
    void onResult(int code, CharSequence info);
}
