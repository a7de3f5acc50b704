/*
 * Result page for a payment, plus static entry points that report outcomes to both the user and
 * the game listener. Failure, waiting and cancel push a centered page onto the PayHost with a
 * title, a message and a back button. The button's label and click action depend on the page type.
 * Success only shows a toast and clears orders. Each entry point calls tellGame last, so any page
 * is pushed before the listener hears the result.
 */
package com.rennonix.sdk.f.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.PayLauncher;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

public class PayResultDialog extends PayPage {
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private Button backButton;

    /**
     * Type 1 labels the button for returning to the game and type 2 for returning to payment. Any
     * other type keeps the layout's own label but still gets a click listener with that type,
     * which then does nothing.
     */
    public PayResultDialog(Context context, int type, String title, String content) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("pay_result"), null);

        titleView = rootView.findViewById(ResourceUtils.getId("tv_title"));
        titleView.setText(title);
        contentView = rootView.findViewById(ResourceUtils.getId("tv_content"));
        contentView.setText(content);
        backButton = rootView.findViewById(ResourceUtils.getId("btn_back"));

        if (type == 1) {
            backButton.setText(context.getString(ResourceUtils.getString("pay_back_game")));
        } else if (type == 2) {
            backButton.setText(context.getString(ResourceUtils.getString("pay_back_pay")));
        }
        backButton.setOnClickListener(new PayResultClickListener(this, type));
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Success pushes no page. It shows a toast, clears stored orders, then reports type 0, so the
     * listener's onSuccess receives null.
     */
    public static void showSuccess(PayHost host) {
        Toast.makeText(host.getActivity(), host.getActivity().getString(ResourceUtils.getString("pay_result_success")), Toast.LENGTH_LONG).show();
        OrderManager.getInstance().clear();
        tellGame(0, null);
    }

    /**
     * The game hears each result through the listener given to PayLauncher.startPay: 0 success, a
     * negative type cancel, and the page type (1 waiting, 2 failed) as the failure code.
     */
    private static void tellGame(int type, String content) {
        SdkListener listener = PayLauncher.getListener();
        if (listener == null) {
            return;
        }
        if (type == 0) {
            listener.onSuccess(null);
        } else if (type < 0) {
            listener.onCancel();
        } else {
            listener.onFailure(type, content);
        }
    }

    /**
     * The width comes from the pay_fail_width dimension, truncated to whole pixels. The height
     * wraps its content, and the page is centered in its parent before being pushed onto the host.
     */
    public static void show(PayHost host, int type, String title, String content) {
        int width = (int) host.getActivity().getResources().getDimension(ResourceUtils.getDimenId("pay_fail_width"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        PayResultDialog dialog = new PayResultDialog(host.getActivity(), type, title, content);
        host.pushPage(dialog, params);
    }

    public static void showFail(PayHost host, String content) {
        show(host, 2, host.getActivity().getString(ResourceUtils.getString("pay_result_fail")), content);
        tellGame(2, content);
    }

    public static void showWaiting(PayHost host, String content) {
        show(host, 1, host.getActivity().getString(ResourceUtils.getString("pay_result_waiting")), content);
        tellGame(1, content);
    }

    /**
     * Cancel reuses the failure page, type 2, with the cancel text as content. It reports -1, so
     * the listener gets onCancel rather than onFailure.
     */
    public static void showCancel(PayHost host) {
        String title = host.getActivity().getString(ResourceUtils.getString("pay_result_fail"));
        String content = host.getActivity().getString(ResourceUtils.getString("pay_result_cancel"));
        show(host, 2, title, content);
        tellGame(-1, content);
    }
}
