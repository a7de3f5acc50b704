package com.rennonix.sdk.pay.order;

/**
 * One pay method offered by the server.
 */
public class OrderItem {
    public int payType;
}
