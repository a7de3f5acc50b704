/*
 * Feeds WeChat result codes to WxPayManager.dispatchResult and records what its callback gets as
 * "code info": 0 gives 200, -2 gives 202, -1 and -3 to -5 give 201, and an unknown code gives 0
 * with empty info. The one-element array lets the lambda store its result.
 */
package com.rennonix.sdk.f.wxpay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxPayManagerTest {
    @Test
    public void weChatCodesMapToPayResults() {
        final String[] heard = new String[1];
        WxPayManager manager = new WxPayManager();
        manager.setOrderNo("P7");
        manager.setCallback((code, info) -> heard[0] = code + " " + info);
        Object[][] cases = {
                {0, "200 订单号：P7"}, {-1, "201 充值失败(ERR_COMM)\n订单号: P7"}, {-2, "202 充值取消"},
                {-3, "201 发送失败\n订单号: P7"}, {-4, "201 微信验证失败"}, {-5, "201 您的微信版本不支持充值，请升级微信"},
                {-999, "0 "}};
        for (Object[] c : cases) {
            manager.dispatchResult((Integer) c[0]);
            assertEquals("" + c[0], c[1], heard[0]);
        }
    }
}
