/*
 * Handles the create-order reply for a SuccessPayProcessor. A failure removes the loading view and
 * shows the message as a long toast. A reply read as an error page gets the fail dialog. Any other
 * reply leads to confirmSuccess, held back until the loading view has shown for 500 ms.
 */
package com.rennonix.sdk.pay.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.f.dialog.PayResultDialog;
import com.rennonix.sdk.pay.order.OrderCallback;

class SuccessPayCallback implements OrderCallback {
    final SuccessPayProcessor processor;
    /**
     * Set when process showed the loading view, and compared with the reply time below.
     */
    final long startTime;
    final PayHost host;

    SuccessPayCallback(SuccessPayProcessor processor, long startTime, PayHost host) {
        this.processor = processor;
        this.startTime = startTime;
        this.host = host;
    }

    @Override
    public void onFailure(int code, String message) {
        host.popPersistent();
        Toast.makeText(host.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(String orderUrl) {
        String errorMessage = processor.parseOrderError(orderUrl);
        if (!TextUtils.isEmpty(errorMessage)) {
            host.popPersistent();
            PayResultDialog.showFail(host, errorMessage);
        } else {
            // Keep the loading view visible for at least 500 ms.
            long now = System.currentTimeMillis();
            if (now - startTime > 500L) {
                processor.confirmSuccess(host, orderUrl);
            } else {
                // Example: a reply 100 ms after start is posted with a 400 ms delay. A reply at
                // exactly 500 ms is posted with a delay of 0.
                long delay = 500L - (now - startTime);
                host.getActivity().getWindow().getDecorView().postDelayed(new SuccessConfirmTask(this, orderUrl), delay);
            }
        }
    }
}
