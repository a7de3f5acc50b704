/*
 * Talks to the pay API: it builds or sends order requests, queries an order's result, fetches the
 * pay-type list, and reads and writes a cache file in the app's files directory. Each request
 * passes its parameters through PayLauncher.sendAuthorizedRequest and hands the response to a
 * callback object. The callback classes shown extend BaseOrderRequest, which logs the URL and raw
 * body. extractHtmlError is shared with those callbacks to spot HTML pages in place of JSON.
 */
package com.rennonix.sdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.pay.PayLauncher;
import com.rennonix.sdk.utils.FileUtils;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.NetUtils;

import java.io.File;

public class PayOrderModelImpl implements PayOrderModel {
    private static final String cacheFileName = SdkConfig.cacheListName;

    @Override
    public String buildOrderUrl(final Context context, final int payType,
            final int money, final String callbackInfo) {
        // These are the same parameters as in requestOrder, but they are returned as a full GET
        // URL instead of being sent. callback_info is added only after
        // PayLauncher.sendAuthorizedRequest has seen the params.
        com.rennonix.xutils.http.RequestParams params = new com.rennonix.xutils.http.RequestParams();
        params.addQueryStringParameter("pay_money", String.valueOf(money));
        params.addQueryStringParameter("pay_type", String.valueOf(payType));
        params.addQueryStringParameter("sub_type", "");
        params.addQueryStringParameter("select_money", "1");

        PayLauncher.sendAuthorizedRequest(context, params);

        params.addQueryStringParameter("callback_info", callbackInfo);

        //拼装URL
        String queryUrl = SdkConfig.apiHttpsUrl + SdkConfig.payOrderPath + "?"
                + NetUtils.buildParamQuery(params);
        Logger.logInfo("sdk", "order url:\n" + queryUrl);
        return queryUrl;
    }


    @Override
    public void requestOrder(final Context context, final int payType,
            final int money, final String callbackInfo,
            final OrderCallback oc) {
        com.rennonix.xutils.http.RequestParams params = new com.rennonix.xutils.http.RequestParams();
        params.addQueryStringParameter("pay_money", String.valueOf(money));
        params.addQueryStringParameter("pay_type", String.valueOf(payType));
        params.addQueryStringParameter("sub_type", "");
        params.addQueryStringParameter("select_money", "1");

        PayLauncher.sendAuthorizedRequest(context, params);

        params.addQueryStringParameter("callback_info", callbackInfo);

        //拼装URL
        String queryUrl = SdkConfig.apiHttpsUrl + SdkConfig.payOrderPath;
        com.rennonix.xutils.HttpUtils httpUtils = new com.rennonix.xutils.HttpUtils();
        // Cache expiry is 100 ms, and the connect and socket timeouts are 5000 ms each; queryOrder
        // and requestPayList use the same settings.
        httpUtils.configDefaultHttpCacheExpiry(100L);
        httpUtils.configTimeout(5000);
        httpUtils.configSoTimeout(5000);
        // The order response goes to CreateOrderCallback together with the caller's OrderCallback.
        httpUtils.send(com.rennonix.xutils.http.client.HttpRequest.HttpMethod.GET, queryUrl, params,
                new CreateOrderCallback(this, oc, context));
    }

    @Override
    public void loadCachedOrder(Context context, final OrderCallback oc) {
        String content = FileUtils
                .readFile(context.getFilesDir().getAbsolutePath()
                        + File.separator + cacheFileName);
        // Any non-empty content counts as success, and an empty result reports onFailure(0, "").
        // With a null callback the file is still read, and the content is dropped.
        if (oc != null) {
            if (!TextUtils.isEmpty(content)) {
                oc.onSuccess(content);
            } else {
                oc.onFailure(0, "");
            }
        }
    }

    @Override
    public void saveCachedOrder(Context context, final String content) {
        FileUtils.writeFile(content,
                context.getFilesDir().getAbsolutePath() +
                        File.separator + cacheFileName);
    }

    @Override
    public void queryOrder(Context context, String orderNo,
            final OrderCallback oc) {
        com.rennonix.xutils.http.RequestParams params = new com.rennonix.xutils.http.RequestParams();
        // String.valueOf turns a null order number into the text "null" rather than failing.
        params.addQueryStringParameter("orderId", String.valueOf(orderNo));

        String queryUrl = SdkConfig.apiHttpsUrl + SdkConfig.payResultPath;
        com.rennonix.xutils.HttpUtils httpUtils = new com.rennonix.xutils.HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100L);
        httpUtils.configTimeout(5000);
        httpUtils.configSoTimeout(5000);

        PayLauncher.sendAuthorizedRequest(context, params);

        httpUtils.send(com.rennonix.xutils.http.client.HttpRequest.HttpMethod.GET, queryUrl, params,
                new OrderResultCallback(this, oc, orderNo, context));
    }

    /**
     * Returns null when the body has no "<html" marker. Otherwise it returns the text between
     * "</span><h3>" and "</h3></b>" when both appear in that order; for example,
     * "<html>...</span><h3>Denied</h3></b>" gives "Denied". Failing that, it returns the fixed
     * prefix plus the first 20 characters in parentheses. A null body is read as "null" and so
     * yields null.
     */
    static String extractHtmlError(String content) {
        String errorMsg = null;
        try {
            content = String.valueOf(content);
            int htmlIdx = content.indexOf("<html");
            if (htmlIdx < 0) {
                return errorMsg;
            }

            errorMsg = "订单错误";

            try {
                errorMsg += "(" + content.substring(0, content.length() > 20 ? 20 : content.length()) + ")";
            } catch (Exception e) {
                return errorMsg;
            }

            int startIdx = content.indexOf("</span><h3>");
            int endIdx = content.indexOf("</h3></b>");
            if (startIdx > 0 && endIdx > 0 && endIdx > startIdx) {
                return content.substring(startIdx + "</span><h3>".length(),
                        endIdx);
            }
        } catch (Exception ignored) {
        }
        return errorMsg;
    }

    @Override
    public void requestPayList(final Context context, final OrderCallback oc) {
        com.rennonix.xutils.http.RequestParams params = new com.rennonix.xutils.http.RequestParams();
        // The request carries only the params as left by PayLauncher.sendAuthorizedRequest.
        PayLauncher.sendAuthorizedRequest(context, params);

        String queryUrl = SdkConfig.apiHttpsUrl + SdkConfig.payTypePath;
        com.rennonix.xutils.HttpUtils httpUtils = new com.rennonix.xutils.HttpUtils();
        httpUtils.configTimeout(5000);
        httpUtils.configSoTimeout(5000);
        httpUtils.configDefaultHttpCacheExpiry(100L);
        httpUtils.send(com.rennonix.xutils.http.client.HttpRequest.HttpMethod.GET, queryUrl, params,
                new PayListCallback(this, oc, context));
    }

    /**
     * Base for the response callbacks here: onStart logs the request URL and onSuccess logs the
     * raw body. Subclasses call super.onSuccess before their own handling and supply their own
     * onFailure.
     */
    static abstract class BaseOrderRequest extends com.rennonix.xutils.http.callback.RequestCallBack<String> {

        @Override
        public void onStart() {
            super.onStart();
            Logger.logInfo("", "req: \n" + getRequestUrl());
        }

        @Override
        public void onSuccess(com.rennonix.xutils.http.ResponseInfo<String> r) {
            Logger.logInfo("", "req result PayModelImpl: \n" + r.result);
        }
    }
}
