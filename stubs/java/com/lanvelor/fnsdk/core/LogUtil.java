// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.core;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("FNSDK", msg);
    }

    public static void e(String msg) {
        Log.e("FNSDK", msg);
    }
}
