package com.rennonix.sdk.pay;

/**
 * The product being paid for, as PayActivity reads it from its intent.
 */
public class PayInfo {
    public String productName;
    public int money;
    public String callbackInfo;

    public PayInfo(String productName, int money, String callbackInfo) {
        this.productName = productName;
        this.money = money;
        this.callbackInfo = callbackInfo;
    }
}
