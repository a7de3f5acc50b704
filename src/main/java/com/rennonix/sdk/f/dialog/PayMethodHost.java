/*
 * Builds the pay-method page from the host's "product" value and the given items. Items are split
 * into rows by a grouper picked from the current orientation. Each row becomes a horizontal layout
 * of equal-width buttons, and all buttons share one click listener.
 */
package com.rennonix.sdk.f.dialog;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.PayInfo;
import com.rennonix.sdk.pay.handler.PayProcessor;
import com.rennonix.sdk.ui.ResourceUtils;

/**
 * The pay-method page: the product, then one button per method in the rows of the grouper for the
 * orientation (three rows of three in portrait, four and five in landscape).
 */
public class PayMethodHost extends PayPage {
    PayHost payHost;
    PayInfo payInfo;
    private View rootView;

    public PayMethodHost(PayHost payHost, List items) {
        super(payHost.getActivity());
        this.payHost = payHost;
        // The cast throws if "product" holds something else. A null product fails at the first
        // setText below.
        payInfo = (PayInfo) payHost.getValue("product");
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("pay_method"), null);
        ((TextView) rootView.findViewById(ResourceUtils.getId("tv_product"))).setText(payInfo.productName);
        ((TextView) rootView.findViewById(ResourceUtils.getId("tv_money"))).setText(context.getString(ResourceUtils.getString("pay_money"), payInfo.money));

        List rows;
        // Orientation is read once, so a rotation needs a new page. Any value other than portrait,
        // such as undefined, uses the four/five grouper.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rows = new ChannelGrouper3(context).group(items);
        } else {
            rows = new ChannelGrouper4(context).group(items);
        }
        LinearLayout methods = rootView.findViewById(ResourceUtils.getId("ll_methods"));
        PayMethodClickListener listener = new PayMethodClickListener(this);
        for (Object row : rows) {
            LinearLayout rowView = new LinearLayout(context);
            for (Object obj : (List) row) {
                PayProcessor processor = (PayProcessor) obj;
                Button button = new Button(context);
                // The label resource name is built from the processor type; a type of 2 looks up
                // pay_type_2.
                button.setText(ResourceUtils.getString("pay_type_" + processor.getType()));
                // The tag is how the single shared listener knows which processor was tapped.
                button.setTag(processor);
                button.setOnClickListener(listener);
                // Width 0 with weight 1 splits each row evenly. Three buttons each take a third of
                // the row, and a row of two gives each half, so short rows have wider buttons.
                rowView.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            methods.addView(rowView);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }
}
