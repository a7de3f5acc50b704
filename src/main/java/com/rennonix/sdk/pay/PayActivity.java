/*
 * Hosts the payment screen. On creation it inflates the "pay_activity" layout, builds a PayStack
 * on the "pay_act" container, and reads the launch intent for the product name, amount and
 * callback data. The intent's "pay_result" extra picks the first page: a fail dialog, a cancel
 * dialog, an order status query, or by default a LoadingView. The static return methods build an
 * intent with the same three extras plus a result, and pass it to OrderManager.sendResult. Back
 * presses go to the stack, and resume and pause go to OrderManager.
 */
package com.rennonix.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennonix.sdk.activity.BaseActivity;
import com.rennonix.sdk.f.dialog.LoadingView;
import com.rennonix.sdk.f.dialog.PayPageHelper;
import com.rennonix.sdk.f.dialog.PayResultDialog;
import com.rennonix.sdk.pay.order.OrderManager;
import com.rennonix.sdk.ui.ResourceUtils;

public class PayActivity extends BaseActivity {
    private PayStack payStack;
    private PayInfo payInfo;

    public PayActivity(Activity activity) {
        super(activity);
    }

    /**
     * The keys match the ones handleIntent reads, so an intent built here carries everything
     * needed to rebuild a PayInfo.
     */
    private static void putPayInfoExtras(Intent intent, PayInfo payInfo) {
        intent.putExtra("name", payInfo.productName);
        intent.putExtra("money", payInfo.money);
        intent.putExtra("callbackInfo", payInfo.callbackInfo);
    }

    /**
     * Pushes the type 2 loading dialog, a centred LoadingDialog, before the query starts.
     * PayActivityCallback removes it through popPersistent on failure.
     */
    private void queryOrder(PayHost host, String orderId) {
        host.showLoading(2);
        OrderManager.getInstance().query(host.getActivity(), orderId, new PayActivityCallback(this, host));
    }

    public static void returnCancel(PayInfo payInfo) {
        Intent intent = new Intent();
        putPayInfoExtras(intent, payInfo);
        intent.putExtra("pay_result", "cancel");
        OrderManager.getInstance().sendResult(intent);
    }

    /**
     * The "msg" extra becomes the text of the fail dialog in handleIntent. When it is absent, the
     * dialog gets an empty string.
     */
    public static void returnFail(PayInfo payInfo, String errorMessage) {
        Intent intent = new Intent();
        putPayInfoExtras(intent, payInfo);
        intent.putExtra("pay_result", "fail");
        intent.putExtra("msg", errorMessage);
        OrderManager.getInstance().sendResult(intent);
    }

    /**
     * The "orderId" extra is what handleIntent passes to queryOrder. When it is absent, the query
     * is made with an empty id.
     */
    public static void returnQuery(PayInfo payInfo, String orderId) {
        Intent intent = new Intent();
        putPayInfoExtras(intent, payInfo);
        intent.putExtra("pay_result", "query");
        intent.putExtra("orderId", orderId);
        OrderManager.getInstance().sendResult(intent);
    }

    /**
     * Must run after initPayStack, because it stores values in payStack and opens pages on it.
     */
    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        String productName = intent.getStringExtra("name");
        int money = intent.getIntExtra("money", 0);
        String callbackInfo = intent.getStringExtra("callbackInfo");
        // getIntExtra defaults to 0, so a missing amount closes the screen, as does a null or
        // empty callbackInfo. In that case no page is shown.
        if (money <= 0 || TextUtils.isEmpty(callbackInfo)) {
            getActivity().finish();
            return;
        }
        payInfo = new PayInfo(productName, money, callbackInfo);
        // The processors' confirmOrder and confirmSuccess read this PayInfo back with
        // host.getValue("product").
        payStack.putValue("product", payInfo);
        String payResult = intent.getStringExtra("pay_result");
        if (TextUtils.equals(payResult, "fail")) {
            String message = "";
            if (intent.hasExtra("msg")) message = intent.getStringExtra("msg");
            PayResultDialog.showFail(payStack, message);
            return;
        }
        if (TextUtils.equals(payResult, "cancel")) {
            PayResultDialog.showCancel(payStack);
            return;
        }
        if (TextUtils.equals(payResult, "query")) {
            String orderId = "";
            if (intent.hasExtra("orderId")) orderId = intent.getStringExtra("orderId");
            queryOrder(payStack, orderId);
            return;
        }
        // A missing or unrecognised "pay_result" means a new payment, which starts at the loading
        // view.
        new LoadingView(payStack).show();
    }

    private void initPayStack() {
        PayStack stack = new ActivityPayStack(this, getActivity());
        // The container must be set before handleIntent pushes any page, since every page view is
        // added to it.
        stack.setContainer((RelativeLayout) getActivity().findViewById(ResourceUtils.getId("pay_act")));
        // The orientation only chooses the default layout params for pages that have none of their
        // own.
        stack.setOrientation(getActivity().getResources().getConfiguration().orientation);
        payStack = stack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayout("pay_activity"), null);
        getActivity().setContentView(view);
        initPayStack();
        handleIntent();
    }

    /**
     * With two or more pages, one is popped unless the top is a loading dialog. With fewer pages,
     * PayPageHelper handles the key. The method returns false only while payStack is null, which
     * is before initPayStack or after onDestroy.
     */
    @Override
    public boolean onBackPressed() {
        if (payStack != null && payStack.hasMultiplePages()) {
            payStack.handleBack();
            return true;
        }
        if (payStack == null) return false;
        PayPageHelper.handleBack(payStack);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        OrderManager.getInstance().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        OrderManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        // Nulling payStack makes later back presses return false instead of touching a destroyed
        // stack.
        super.onDestroy();
        if (payStack != null) {
            payStack.destroy();
            payStack = null;
        }
    }
}
