/*
 * Base for processors that create an order and then push a SuccessWaitingPage that ends in a
 * success toast. process records a start time, shows the type 1 loading view, and passes a
 * SuccessPayCallback to OrderManager.createOrder. That callback validates the reply with
 * parseOrderError and then calls confirmSuccess with a prepared context, message and PayInfo.
 * Subclasses implement requestOrder.
 */
package com.rennonix.sdk.pay.handler;

import android.content.Context;
import android.widget.Toast;

import com.rennonix.sdk.pay.PayActivity;
import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.PayInfo;
import com.rennonix.sdk.pay.order.OrderCallback2;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

public abstract class SuccessPayProcessor extends PayProcessor {
    // Returns an error message taken from an HTML error page, or null if the response is not HTML.
    String parseOrderError(String response) {
        String errorMsg = null;
        try {
            // A null reply becomes "null" here, so it is not treated as an error.
            String responseStr = "" + response;
            if (responseStr.indexOf("<html") >= 0) {
                // Example: for a 35-character HTML reply, the message wraps characters 0 to 19.
                errorMsg = "订单错误(" + responseStr.substring(0, responseStr.length() > 20 ? 20 : responseStr.length()) + ")";
                try {
                    String startMarker = "</span><h3>";
                    int startIndex = responseStr.indexOf(startMarker);
                    String endMarker = "</h3></b>";
                    int endIndex = responseStr.indexOf(endMarker);
                    // The text between the two markers is used only when both are found past index
                    // 0 and in order. Otherwise the truncated fallback stays.
                    if (startIndex > 0 && endIndex > 0 && endIndex > startIndex) {
                        errorMsg = responseStr.substring(startMarker.length() + startIndex, endIndex);
                        return errorMsg;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            return "订单错误";
        }
        return errorMsg;
    }

    /**
     * Holds what is needed to report a result after the page that received it has gone: a context
     * for the toast, the success text and the PayInfo.
     */
    static class SuccessCallbackListener implements OrderCallback2 {
        Context context;
        String message;
        PayInfo payInfo;

        SuccessCallbackListener(Context context, String message, PayInfo payInfo) {
            this.context = context;
            this.message = message;
            this.payInfo = payInfo;
        }

        @Override
        public void onResult(int code, CharSequence info) {
            // Code 200 only shows the success toast and sends nothing to PayActivity. Code 202
            // sends a cancel, and any other code sends a failure with info as the message.
            switch (code) {
                case 200:
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    break;
                case 202:
                    PayActivity.returnCancel(payInfo);
                    break;
                default:
                    PayActivity.returnFail(payInfo, info.toString());
                    break;
            }
        }
    }

    void confirmSuccess(PayHost host, String orderInfo) {
        // The application context is kept because the toast may be shown after this activity's
        // pages are gone.
        Context context = host.getActivity().getApplicationContext();
        // The success text is resolved now from the "pay_result_success" resource, while the
        // activity is still at hand.
        String message = host.getActivity().getString(ResourceUtils.getString("pay_result_success"));
        PayInfo payInfo = (PayInfo) host.getValue("product");
        host.pushPage(new SuccessWaitingPage(this, orderInfo, context, message, payInfo));
        host.onStackChanged();
    }

    @Override
    public void process(PayHost host, PayInfo info) {
        long startTime = System.currentTimeMillis();
        host.showLoading(1);
        OrderManager.getInstance().createOrder(host.getActivity(), payParams.payType, info.money, info.callbackInfo, new SuccessPayCallback(this, startTime, host));
    }

    protected abstract void requestOrder(String orderUrl, OrderCallback2 callback);
}
