package com.rennonix.sdk.pay.handler;

import android.text.TextUtils;
import android.widget.Toast;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.f.dialog.PayResultDialog;
import com.rennonix.sdk.pay.order.OrderCallback;

class OrderPayCallback implements OrderCallback {
    final OrderPayProcessor processor;
    final long startTime;
    final PayHost page;

    OrderPayCallback(OrderPayProcessor processor, long startTime, PayHost page) {
        this.processor = processor;
        this.startTime = startTime;
        this.page = page;
    }

    @Override
    public void onFailure(int paramInt, String paramString) {
        // The loading dialog is dropped before the toast so the page beneath becomes usable again.
        page.popPersistent();
        Toast.makeText(page.getActivity(), paramString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(String orderUrl) {
        String validUrl = processor.parseOrderError(orderUrl);
        // A non-empty result means the response was an HTML error page. Otherwise the response
        // itself is used as the order URL.
        if (!TextUtils.isEmpty(validUrl)) {
            page.popPersistent();
            PayResultDialog.showFail(page, validUrl);
        } else {
            // Keep the loading view visible for at least 500 ms.
            long l = System.currentTimeMillis();
            if (l - startTime > 500L) {
                processor.confirmOrder(page, orderUrl);
            } else {
                // For example, a reply after 180 ms posts the confirm step 320 ms later.
                long l2 = 500L - (l - startTime);
                page.getActivity().getWindow().getDecorView().postDelayed(new OrderConfirmTask(this, orderUrl), l2);
            }
        }
    }
}
