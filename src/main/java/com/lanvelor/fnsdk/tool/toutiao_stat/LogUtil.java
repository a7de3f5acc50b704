/*
 * Prefixes each message with a fixed tag and forwards it to the core logger at info or error
 * level.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

public class LogUtil {
    private static final String TAG = "TouTiao";

    static void i(String msg){
        com.lanvelor.fnsdk.core.LogUtil.i(TAG + "->" + msg);
    }

    static void e(String msg) {
        com.lanvelor.fnsdk.core.LogUtil.e(TAG + "->" + msg);
    }
}
