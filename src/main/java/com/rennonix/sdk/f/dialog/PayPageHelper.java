package com.rennonix.sdk.f.dialog;

import com.rennonix.sdk.pay.PayHost;

public class PayPageHelper {
    // Back on the last page leaves the pay and returns to the game.
    public static void handleBack(PayHost host) {
        host.finish();
    }
}
