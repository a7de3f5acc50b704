/*
 * Click handler for pay-method views, where the view's tag carries the PayProcessor to run. Clicks
 * are ignored when there is no tag or no pay info, and an unavailable processor shows a long toast
 * with its hint instead. Otherwise it starts processing and saves the processor's payType through
 * PayUtils.saveChannelType.
 */
package com.rennonix.sdk.f.dialog;

import android.view.View;
import android.widget.Toast;

import com.rennonix.sdk.pay.handler.PayProcessor;
import com.rennonix.sdk.pay.handler.PayUtils;

class PayMethodClickListener implements View.OnClickListener {
    final PayMethodHost host;

    PayMethodClickListener(PayMethodHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        PayProcessor processor = (PayProcessor) v.getTag();
        if (processor == null) {
            return;
        }

        if (host.payInfo == null) {
            return;
        }

        if (!processor.isAvailable(host.payHost.getActivity())) {
            Toast.makeText(host.payHost.getActivity(), processor.getEmptyHint(host.payHost), Toast.LENGTH_LONG).show();
            return;
        }

        processor.process(host.payHost, host.payInfo);
        PayUtils.saveChannelType(host.context, processor.getParams().payType);
    }
}
