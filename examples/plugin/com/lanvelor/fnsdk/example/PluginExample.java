/*
 * Drives an analytics adapter on a Robolectric Activity and prints what its analytics log
 * recorded. The adapter is loaded by reflection, cast to SsjjFNAdapter and initialised first. The
 * host singleton then fires reg, login and pay events, and the test calls the adapter's login,
 * role, level, pay and invoke entry points directly, followed by onPause. At the end it reads
 * AppLog's static aid, user id and event list, and the host log manager's custom event count.
 */
package com.lanvelor.fnsdk.example;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for the toutiao_stat plug-in, on a Robolectric Activity. With the plug-in's own
 * FNToolConfig, registration comes from the host's event, login and pay from the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The class is loaded by name, so the example depends only on the SsjjFNAdapter contract.
        // A missing class or a missing no-argument constructor makes the test throw before
        // anything runs.
        SsjjFNAdapter plugin = (SsjjFNAdapter) Class.forName("com.lanvelor.fnsdk.tool.toutiao_stat.FNToolAdapter")
                .getDeclaredConstructor().newInstance();
        plugin.init(activity, null);

        SsjjFNProduct product = new SsjjFNProduct();
        product.productId = "p1";
        product.productName = "gem";
        product.productCount = "1";
        product.price = "6";
        // The pay event gets the product as a JSON string built from three of its fields, while
        // the func_logPayFinish invoke below passes the SsjjFNProduct object itself under
        // param_pay_productinfo.
        SsjjFNParams payData = new SsjjFNParams();
        payData.put("productId", product.productId);
        payData.put("productName", product.productName);
        payData.put("price", product.price);

        SsjjFNSDK host = SsjjFNSDK.getInstance();
        host.fireEvent("reg", "1", "u1", "{}");
        host.fireEvent("login", "1", "u1", "{}");
        host.fireEvent("pay", "1", "u1", payData.toJson());

        plugin.logLoginFinish("u1");
        plugin.logCreateRole("r1", "hero", "s1", "server 1");
        plugin.logRoleLevel("2", "s1");
        plugin.pay(activity, product, null);
        SsjjFNParams reg = new SsjjFNParams();
        reg.put("uid", "u1");
        plugin.invoke(activity, "func_logRegFinish", reg, null);
        SsjjFNParams pay = new SsjjFNParams();
        pay.put("param_pay_productinfo", product);
        plugin.invoke(activity, "func_logPayFinish", pay, null);
        plugin.onPause();

        System.out.println("AppLog (aid " + AppLog.config.aid + ", user " + AppLog.userUniqueId + "):");
        for (String event : AppLog.events) {
            System.out.println("  " + event);
        }
        System.out.println("host log manager: " + SsjjFNLogManager.getInstance().customEvents.size()
                + " custom events (each printed above as it came)");
    }
}
