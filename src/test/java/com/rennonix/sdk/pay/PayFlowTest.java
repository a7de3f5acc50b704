/*
 * Runs the pay flow end to end. PayLauncher starts SdkActivity, the method page loads pay types
 * from the local server, a method is picked, and the result page and the game's SdkListener report
 * the outcome. setUp builds a new server and game activity for every test and clears PayLauncher's
 * listener, and logins go through PayTestSupport. H5 pay ends in a browser intent and a result
 * query when the player returns. WeChat pay ends in a PayReq intent and a PayResp answered through
 * the game's entry activity. The last tests cover back navigation and the result text for each
 * failure code.
 */
package com.rennonix.sdk.pay;

import static com.rennonix.sdk.pay.PayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.rennonix.sdk.account.LoginController;
import com.rennonix.sdk.activity.SdkActivity;
import com.rennonix.sdk.f.wxpay.WxPayManager;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.server.GameServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private GameServer server;
    private Activity game;
    /**
     * Holds the last listener call, as "success", "failure code message" or "cancel".
     */
    private Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        server = server();
        game = game(server);
        // Clears a listener left by an earlier test, so only this test's calls reach heard.
        PayLauncher.clearListener();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void payBeforeLoginFailsWithToast() {
        // Logs out first because LoginController is a single instance that can still hold an
        // earlier login.
        LoginController.getInstance().logout(null);
        PayLauncher.startPay(game, product(), heard);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // The listener hears failure code 0, and no activity is started.
        assertEquals("failure 0 用户未登录", heard.last);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void h5PayOpensTheOrderPageAndQueriesItOnReturn() throws Exception {
        login(game);
        PayLauncher.startPay(game, product(), heard);
        SdkActivity pay = openNext(game);
        View root = pay.getWindow().getDecorView();
        // Type 4's button appears only once the pay types have loaded.
        await(() -> method(root, 4) != null);
        assertEquals("60 gems", text(pay, "tv_product"));
        // 2 is hidden and 3 needs an SDK the app lacks, so 1, 4 and 5 are offered
        assertTrue(method(root, 1) != null && method(root, 5) != null && method(root, 2) == null && method(root, 3) == null);

        method(root, 5).performClick();
        // Type 5 only shows a hint toast; the page stays and type 4 can still be picked.
        assertEquals(string(pay, "pay_hint_alipay"), ShadowToast.getTextOfLatestToast());

        method(root, 4).performClick();
        // Back while the type-4 order is pending does not close the page; it closes once the order
        // is placed and the game has opened the browser page.
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
        await(pay::isFinishing);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The intent opens the server's h5 page for order P1.
        assertEquals(server.baseUrl() + "pay/h5?orderId=P1", page.getDataString());

        // the player comes back to the game
        PayLauncher.resetSession();
        // The next SDK activity the game starts is the result page for the returning player.
        SdkActivity result = openNext(game);
        await(() -> text(result, "tv_title") != null);
        assertEquals(string(pay, "pay_result_waiting"), text(result, "tv_title"));
        assertEquals(string(pay, "pay_result_h5_waiting"), text(result, "tv_content"));
        // The listener gets failure code 1 with the h5 waiting text.
        assertEquals("failure 1 " + string(pay, "pay_result_h5_waiting"), heard.last);
        // Account requests are filtered out, leaving the pay calls in the order type list, order,
        // result query.
        assertEquals(Arrays.asList("service/pay/type", "service/pay/order", "service/pay/result"),
                server.requests.stream().filter(path -> path.startsWith("service/pay/")).collect(Collectors.toList()));
    }

    @Test
    public void wechatPaySendsThePayReqAndItsAnswerReachesTheResult() throws Exception {
        // Builds a package that passes the WeChat SDK's checks: the pay entry metadata, and a
        // signature read by reflection from the SDK's own WX_APP_SIGNATURE constant.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // signed as the WeChat SDK expects WeChat to be
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(game.getPackageManager()).installPackage(wechat);
        // Registers the game's wxapi.WXPayEntryActivity so WeChat's answer has an activity to
        // reach.
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = game.getPackageName();
        entry.name = game.getPackageName() + ".wxapi.WXPayEntryActivity";
        shadowOf(game.getPackageManager()).addOrUpdateActivity(entry);
        login(game);
        PayLauncher.startPay(game, product(), heard);
        SdkActivity pay = openNext(game);
        View root = pay.getWindow().getDecorView();
        await(() -> method(root, 1) != null);

        method(root, 1).performClick();
        await(pay::isFinishing);
        // The PayReq goes to the WeChat package with partner id P1 and prepay id prepay_P1 from
        // the server's order.
        Intent req = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("P1", req.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("prepay_P1", req.getStringExtra("_wxapi_payreq_prepayid"));

        // WeChat answers the game's callback activity: cancelled by the player
        PayResp resp = new PayResp();
        // errCode -2 is the cancel code, which WxPayManagerTest maps to 202.
        resp.errCode = -2;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = entry.name;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Sends the PayResp bundle to the entry activity as WeChat does; the started intent is
        // then passed to WxPayManager with the token extra added.
        MMessageActV2.send(game, args);
        Intent answer = shadowOf(game).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WxPayManager.getInstance().onCreate(game, answer, null);
        SdkActivity result = openNext(game);
        // The result page shows the cancel text and the listener hears cancel.
        assertEquals(string(pay, "pay_result_cancel"), text(result, "tv_content"));
        assertEquals("cancel", heard.last);
    }

    @Test
    public void backClosesPagesAsPayActivitySays() throws Exception {
        login(game);
        // Opens the result page directly with a failure message, without going through a pay.
        PayActivity.returnFail(new PayInfo("60 gems", 6, "role=42"), "declined");
        SdkActivity pay = openNext(game);
        assertEquals("declined", text(pay, "tv_content"));

        // back to pay: the methods load again in place of the result
        pay.findViewById(ResourceUtils.getId("btn_back")).performClick();
        View root = pay.getWindow().getDecorView();
        await(() -> method(root, 4) != null);
        // The container holds one page, so the result was replaced and not stacked under the
        // methods.
        assertEquals(1, ((RelativeLayout) pay.findViewById(ResourceUtils.getId("pay_act"))).getChildCount());
        pay.onBackPressed();
        // Back on the method page now closes the activity.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backOnThePayMethodPageCancelsThePay() throws Exception {
        login(game);
        PayLauncher.startPay(game, product(), heard);
        SdkActivity pay = openNext(game);
        await(() -> method(pay.getWindow().getDecorView(), 4) != null);
        // Back on the method page finishes the activity and reports cancel to the listener.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals("cancel", heard.last);
    }

    @Test
    public void activityCallbackShowsTheResultOfEachCode() {
        RelativeLayout container = new RelativeLayout(game);
        // A stack with no activity, drawing into a plain container so each result page can be read
        // as child 0.
        ActivityPayStack stack = new ActivityPayStack(null, game);
        stack.setContainer(container);
        String fail = string(game, "pay_result_fail");
        String waiting = string(game, "pay_result_waiting");
        String h5 = string(game, "pay_result_h5_waiting");
        // Rows are code, expected title and content: 1 and -10002 fail, 10001, 10003 and -10000
        // wait for the h5 result, 10002 waits with its own text, and -10001 shows fail with the
        // cancel text.
        Object[][] cases = {
                {1, fail, fail}, {-10002, fail, string(game, "pay_result_notfound")},
                {10001, waiting, h5}, {10003, waiting, h5}, {-10000, waiting, h5},
                {10002, waiting, string(game, "pay_result_h5_toyoubi")}, {-10001, fail, string(game, "pay_result_cancel")}};
        for (Object[] c : cases) {
            // Clears the previous page so child 0 is this code's page.
            stack.clear();
            new PayActivityCallback(null, stack).onFailure((Integer) c[0], "P1");
            View page = container.getChildAt(0);
            assertEquals("" + c[0], c[1] + "/" + c[2], ((TextView) page.findViewById(ResourceUtils.getId("tv_title"))).getText()
                    + "/" + ((TextView) page.findViewById(ResourceUtils.getId("tv_content"))).getText());
        }
    }
}
