/*
 * Constant names that other code looks up by reflection: classes of the WeChat open SDK and the
 * Alipay SDK, the suffix of a pay callback activity, and two parallel sets of names for the same
 * order values.
 */
package com.rennonix.sdk.f.wxpay;

/**
 * Class, field and JSON key names of the pay channels' SDKs, looked up by reflection.
 */
public class PayChannelNames {
    public static String getWxPayClassName() {
        return "com.tencent.mm.opensdk.openapi.WXAPIFactory";
    }

    public static String getAlipayPayTaskClassName() {
        return "com.alipay.sdk.app.PayTask";
    }

    public static String getRequestClassName() {
        return "com.tencent.mm.opensdk.modelpay.PayReq";
    }

    public static String getCallbackActivitySuffix() {
        return ".wxapi.WXPayEntryActivity";
    }

    /**
     * The key getters give lowercase JSON keys and the field getters give the camelCase fields of
     * the request class, so partnerid pairs with partnerId, and so on.
     */
    public static String getOrderNoKey() {
        return "partnerid";
    }

    public static String getTimestampKey() {
        return "timestamp";
    }

    public static String getNonceStrKey() {
        return "noncestr";
    }

    public static String getPrepayIdKey() {
        return "prepayid";
    }

    public static String getOrderNoField() {
        return "partnerId";
    }

    public static String getTimestampField() {
        return "timeStamp";
    }

    public static String getNonceStrField() {
        return "nonceStr";
    }

    public static String getPrepayIdField() {
        return "prepayId";
    }

    public static String getPackageField() {
        return "packageValue";
    }
}
