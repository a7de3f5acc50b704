/*
 * Turns the outcome of an order status query into a result page. Success shows the success dialog.
 * Failure first removes a loading dialog on top, then shows a message chosen by the code.
 */
package com.rennonix.sdk.pay;

import com.rennonix.sdk.f.dialog.PayResultDialog;
import com.rennonix.sdk.pay.order.OrderCallback;
import com.rennonix.sdk.ui.ResourceUtils;

class PayActivityCallback implements OrderCallback {
    final PayActivity payActivity;
    final PayHost host;

    PayActivityCallback(PayActivity activity, PayHost host) {
        payActivity = activity;
        this.host = host;
    }

    @Override
    public void onFailure(int code, String message) {
        host.popPersistent();
        // Codes 10001, 10003 and -10000 show the "pay_result_h5_waiting" text, and 10002 shows
        // "pay_result_h5_toyoubi". Code -10002 shows the not-found failure. Code -10001 leaves the
        // switch and reaches showCancel. Any other code shows the generic failure.
        switch (code) {
            default:
                PayResultDialog.showFail(host, host.getActivity().getString(ResourceUtils.getString("pay_result_fail")));
                return;
            case -10002:
                PayResultDialog.showFail(host, host.getActivity().getString(ResourceUtils.getString("pay_result_notfound")));
                return;
            case 10001:
            case 10003:
            case -10000:
                PayResultDialog.showWaiting(host, host.getActivity().getString(ResourceUtils.getString("pay_result_h5_waiting")));
                return;
            case 10002:
                PayResultDialog.showWaiting(host, host.getActivity().getString(ResourceUtils.getString("pay_result_h5_toyoubi")));
                return;
            case -10001:
        }
        PayResultDialog.showCancel(host);
    }

    @Override
    public void onSuccess(String result) {
        PayResultDialog.showSuccess(host);
        host.onStackChanged();
    }
}
