/*
 * Back-button handler for the result page. Type 2 closes the page while a payment is in progress;
 * otherwise it resets the pay state and shows a fresh LoadingView. Type 1 finishes the host and
 * clears the order manager, and other types do nothing.
 */
package com.rennonix.sdk.f.dialog;

import android.view.View;

import com.rennonix.sdk.pay.order.OrderManager;

class PayResultClickListener implements View.OnClickListener {
    final PayResultDialog dialog;
    final int type;

    PayResultClickListener(PayResultDialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        if (type == 2) {
            if (dialog.host.isPaying()) {
                dialog.host.closePage();
                return;
            }

            dialog.host.resetPayState();
            LoadingView loadingView = new LoadingView(dialog.host);
            loadingView.show();
        } else if (type == 1) {
            dialog.host.finish();
            OrderManager.getInstance().clear();
        }
    }
}
