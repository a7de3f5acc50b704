package com.rennonix.sdk.f.dialog;

import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.PayLauncher;

public class PayPageHelper {
    // Back on the last page leaves the pay: the game hears onCancel, as from the cancel result page.
    public static void handleBack(PayHost host) {
        SdkListener listener = PayLauncher.getListener();
        if (listener != null) listener.onCancel();
        host.finish();
    }
}
