/*
 * Tests PageClient, the WebViewClient of WebViewDialogManager's web dialog, against a local
 * GameServer with account routes. setUp builds a signed customer-service page URL from
 * ClientInfoStore. open() shows that page and reads the client back from Robolectric's shadow of
 * the static webView. follow() clicks one link on a fresh dialog and reports whether the dialog
 * closed, an alert appeared, an activity started or a URL loaded. tearDown releases the static
 * dialog state before stopping the server.
 */
package com.rennonix.sdk.utils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.ui.ResourceUtils;
import com.rennonix.sdk.ui.widget.DialogView;
import com.rennonix.server.AccountApi;
import com.rennonix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PageClientLinksTest {
    GameServer server;
    Activity activity;
    String page;

    @Before
    public void setUp() throws Exception {
        server = AccountApi.install(new GameServer("cid", "ckey")).start().pointSdkAt();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtils.init(activity);
        ClientInfoStore store = ClientInfoStore.getInstance(activity);
        store.clientKey = "ckey";
        store.appVersion = "1.0"; // the test manifest has no versionName
        // The page URL carries the store's sign parameters, computed with a clientKey that matches
        // the server's ckey.
        page = server.baseUrl() + "page/wap/kefu?" + store.getSignParams();
    }

    @After
    public void tearDown() {
        WebViewDialogManager.release();
        server.stop();
    }

    WebViewDialogManager.PageClient open() {
        WebViewDialogManager.showUrl(activity, page);
        // webView is a static field of WebViewDialogManager, so the client is read from whatever
        // WebView the latest showUrl created.
        return (WebViewDialogManager.PageClient) shadowOf(WebViewDialogManager.webView).getWebViewClient();
    }

    /** What following link on a fresh dialog did. */
    String follow(String link) {
        WebViewDialogManager.PageClient client = open();
        // The alert from before the click is kept because getLatestAlertDialog keeps returning old
        // dialogs; only a different one counts as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Every link here must be consumed by the client, returning true.
        assertTrue(client.shouldOverrideUrlLoading(WebViewDialogManager.webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The outcomes are tested in a fixed order: closed first, then a new alert, then a started
        // activity, otherwise the last loaded URL.
        if (WebViewDialogManager.webView == null) {
            return "closed";
        } else if (alert != before) {
            return "alert " + shadowOf(alert).getMessage();
        } else if (started != null) {
            return started.getAction() + " " + started.getData();
        }
        return "load " + shadowOf(WebViewDialogManager.webView).getLastLoadedUrl();
    }

    @Test
    public void linksOfTheServedPageDoWhatPageClientSays() throws Exception {
        InputStream in = new URL(page).openStream();
        // The links come from the server's real page. A link with no entry in expected fails the
        // per-link assertion, which uses the link as its message, and the count check below
        // catches a page with fewer or repeated links.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
        in.close();
        String base = server.baseUrl();
        Map<String, String> expected = new LinkedHashMap<String, String>();
        for (String link : new String[] { "ssjjsy://close", "ssjjsy://back", "4399://close", "4399://back", "4399://bindphone_close" }) {
            expected.put(link, "closed");
        }
        expected.put("mqqwpa://im/chat?chat_type=wpa&uin=10000", "android.intent.action.VIEW mqqwpa://im/chat?chat_type=wpa&uin=10000");
        expected.put(base + "user/logout.php", "load " + base + "user/logout.php");
        expected.put("ssjjsy://bind_phone", "alert 您已经绑定了手机！");
        expected.put("ssjjsy://logout", "alert 注销帐号后会退出游戏，您确定要注销吗？");
        // An sms: link becomes SENDTO with an smsto: URI, while mailto, tel and geo links are
        // viewed as given.
        expected.put("sms:10000", "android.intent.action.SENDTO smsto:10000");
        expected.put(base + "pwd/reset/index?m_type=change_pwd", "alert 密码修改成功，需要重新登录才能生效。");
        expected.put("mailto:kefu@gamesdk.example", "android.intent.action.VIEW mailto:kefu@gamesdk.example");
        expected.put("tel:10000", "android.intent.action.VIEW tel:10000");
        expected.put("geo:0,0", "android.intent.action.VIEW geo:0,0");
        expected.put(base + "error.html", "load " + base + "error.html");
        int links = 0;
        while (href.find()) {
            assertEquals(href.group(1), expected.get(href.group(1)), follow(href.group(1)));
            links++;
        }
        assertEquals(expected.size(), links);
        // One of the links must leave bindphonecancel set to "1" in the ssjjsy_infos preferences.
        assertEquals("1", activity.getSharedPreferences("ssjjsy_infos", Context.MODE_PRIVATE).getString("bindphonecancel", null));
    }

    @Test
    public void dialogLinksAndHistoryLinksActOnTheWebView() throws Exception {
        WebViewDialogManager.PageClient client = open();
        ProgressWebView web = WebViewDialogManager.webView;
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(page + "&next");
        // historyDepth is set by hand to match the two pushed entries, so back calls goBack,
        // whereas on a fresh dialog in the first test it closes the dialog.
        client.historyDepth = 2;
        client.shouldOverrideUrlLoading(web, "ssjjsy://back");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After a load error, the error.html link loads the URL that failed (page&lost) rather
        // than error.html itself.
        client.onReceivedError(web, -2, "unreachable", page + "&lost");
        client.shouldOverrideUrlLoading(web, server.baseUrl() + "error.html");
        assertEquals(page + "&lost", shadowOf(web).getLastLoadedUrl());

        client.historyDepth = 0;
        follow("ssjjsy://bind_phone");
        // The client is read again because follow() opened a new dialog. Confirming the bind-phone
        // alert reloads once and leaves historyDepth at 0.
        client = (WebViewDialogManager.PageClient) shadowOf(WebViewDialogManager.webView).getWebViewClient();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, client.historyDepth);
        assertEquals(1, shadowOf(WebViewDialogManager.webView).getReloadInvocations());
        follow("ssjjsy://logout");
        client = (WebViewDialogManager.PageClient) shadowOf(WebViewDialogManager.webView).getWebViewClient();
        // Dismissing the logout alert with its negative button keeps the dialog open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, client.historyDepth);
        assertNotNull(WebViewDialogManager.webView);

        // With this activity resolvable as the package's launcher, confirming logout closes the
        // dialog, kills the process and schedules an alarm, as asserted below.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = activity.getPackageName();
        info.activityInfo.name = Activity.class.getName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        follow("ssjjsy://logout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WebViewDialogManager.webView);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Confirming the password-changed alert closes the web dialog and shows a DialogView in
        // its place.
        follow(server.baseUrl() + "pwd/reset/index?m_type=change_pwd");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WebViewDialogManager.webView);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogView && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resourcesAndLinksWithNoAppToOpenThemKeepThePage() throws Exception {
        WebViewDialogManager.PageClient client = open();
        ProgressWebView web = WebViewDialogManager.webView;
        // Requests for data: and about: resources start no activity.
        client.shouldInterceptRequest(web, "data:image/png;base64,AAAA");
        client.shouldInterceptRequest(web, "about:blank");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes starting an unresolvable intent throw, so the sms, mailto
        // and tel links can only return true here if the client copes with having no app to open
        // them.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String link : new String[] { "sms:10000", "mailto:kefu@gamesdk.example", "tel:10000" }) {
            assertTrue(link, client.shouldOverrideUrlLoading(web, link));
        }
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The QQ chat link is requested from a worker thread, as WebView resource requests are.
        // Its toast only appears once the main looper is idled.
        worker.submit(() -> client.shouldInterceptRequest(web, "mqqwpa://im/chat?uin=10000")).get();
        worker.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装 手机QQ客户端", ShadowToast.getTextOfLatestToast());
        assertNotNull(WebViewDialogManager.webView);
    }
}
