package com.rennonix.sdk.pay.handler;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rennonix.sdk.f.dialog.PayPage;
import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.ui.ResourceUtils;

/**
 * Shown while the order goes to its channel. The pay activity closes behind the channel; the
 * channel's answer reopens it (PayActivity.returnQuery/Fail/Cancel) or, for an SDK success, shows
 * a toast.
 */
abstract class WaitingPage extends PayPage {
    private TextView textView;

    WaitingPage(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setText(ResourceUtils.getString("pay_waiting"));
    }

    abstract void handOrder();

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void attach(PayHost host) {
        super.attach(host);
        handOrder();
        host.finish();
    }
}
