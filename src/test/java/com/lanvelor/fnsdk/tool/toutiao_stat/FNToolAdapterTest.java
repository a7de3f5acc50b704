/*
 * Drives FNToolAdapter through init, host events fired via SsjjFNSDK, invoke calls and the direct
 * log methods, then checks two outputs: the event strings collected in AppLog.events and the
 * host-log custom events read back through custom(). The config flags, FNInfo, AppLog and the
 * listener maps are static and shared, so every test depends on setUp resetting them. The plugin
 * SharedPreferences file keeps the stored enable decision across adapters, which is why some tests
 * clear it. PluginControl, the level parsers in EventLogCenter and the DebugUtils debug file are
 * exercised too.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;

import com.bytedance.applog.AppLog;
import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.platform.FNConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FNToolAdapterTest {
    /**
     * Expected AppLog string for one "gem" product p1, count 1, price 7; several tests expect it
     * whatever form the payment took.
     */
    private static final String PAY = "purchase[gem, gem, p1, 1, , CNY, true, 7]";
    private Activity activity;

    @Before
    public void setUp() {
        // Defaults for each test: automatic register logging on, automatic login and pay logging
        // off, no level or price rules, and rate "100" so a fresh preference file enables the
        // plugin.
        FNToolConfig.isLogRegAuto = true;
        FNToolConfig.isLogLoginAuto = false;
        FNToolConfig.isLogPayAuto = false;
        FNToolConfig.useCreateRoleReplaceRegister = false;
        FNToolConfig.isLogPayJustFirstDay = false;
        FNToolConfig.isLogPayJustOenCount = false;
        FNToolConfig.upRegByLevel = "";
        FNToolConfig.upLevelChangeYD = "";
        FNToolConfig.openPluginRate = "100";
        FNToolConfig.upPayByPrice = "0";
        FNConfig.fn_platformId = "";
        // These collections live in statics, so without clearing, events from one test would show
        // up in the next.
        FNInfo.values.clear();
        AppLog.events.clear();
        AppLog.config = null;
        SsjjFNLogManager.getInstance().customEvents.clear();
        SsjjFNSDK.getInstance().eventListeners.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Called in every test; the test with the debug file calls it again once the file exists.
        DebugUtils.init(activity);
    }

    private FNToolAdapter initAdapter() {
        FNToolAdapter adapter = new FNToolAdapter();
        adapter.init(activity, null);
        return adapter;
    }

    /** Custom events as "eventname=eventvalue". */
    private static List<String> custom() {
        List<String> out = new ArrayList<>();
        for (SsjjFNParams p : SsjjFNLogManager.getInstance().customEvents) {
            // One entry per custom event, e.g. "reg=rt|u1".
            out.add(p.get("eventname") + "=" + p.get("eventvalue"));
        }
        return out;
    }

    private static SsjjFNProduct product(String price) {
        SsjjFNProduct product = new SsjjFNProduct();
        product.productId = "p1";
        product.productName = "gem";
        product.productCount = "1";
        product.price = price;
        return product;
    }

    private boolean invokePay(FNToolAdapter adapter, Object productInfo) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("param_pay_productinfo", productInfo);
        // Returns invoke's result, which is false when the adapter refuses the call.
        return adapter.invoke(activity, "func_logPayFinish", params, null);
    }

    private static long count(String event) {
        // The "[" stops one name matching a longer one that starts with it; "purchase" counts only
        // "purchase[...]" entries.
        return AppLog.events.stream().filter(e -> e.startsWith(event + "[")).count();
    }

    private SharedPreferences pluginSp() {
        return activity.getSharedPreferences(PluginConstant.SP_FILE_NAME_FN_PLUGIN, 0);
    }

    @Test
    public void initStartsAppLogOnlyOnEnabledDevice() {
        // Rate "0" on a fresh preference file turns the plugin off: no AppLog config, no host
        // listeners, and pay calls are refused.
        FNToolConfig.openPluginRate = "0";
        FNToolAdapter off = initAdapter();
        assertNull(AppLog.config);
        assertTrue(SsjjFNSDK.getInstance().eventListeners.isEmpty());
        assertFalse(invokePay(off, product("7")));

        // The first init stored "0"; without clearing it, rate 100 would still leave the plugin
        // off.
        pluginSp().edit().clear().commit();
        FNToolConfig.openPluginRate = "100";
        FNInfo.values.put("cid", "c9");
        initAdapter();
        // channel comes from FNInfo's "cid" value, aid is the fixed value the adapter sets.
        assertEquals("178082", AppLog.config.aid);
        assertEquals("c9", AppLog.config.channel);
        assertEquals(Set.of("reg", "login", "pay"), SsjjFNSDK.getInstance().eventListeners.keySet());
    }

    @Test
    public void hostEventsAndGameCallsReachAppLogAndHostLog() {
        FNToolConfig.isLogPayAuto = true;
        FNToolAdapter adapter = initAdapter();
        SsjjFNSDK host = SsjjFNSDK.getInstance();
        // Two identical reg events give one "register" entry and one reg custom event.
        host.fireEvent("reg", "1", "u1", "{}");
        host.fireEvent("reg", "1", "u1", "{}");
        // The host login event plus the logLoginFinish call give one login entry in all, with
        // userUniqueId u1.
        host.fireEvent("login", "1", "u1", "{}");
        adapter.logLoginFinish("u1");
        adapter.logCreateRole("r1", "hero", "s1", "server 1");
        adapter.logRoleLevel("5", "s1");
        host.fireEvent("pay", "1", "u1", "{\"productId\":\"p1\",\"productName\":\"gem\",\"productCount\":\"2\",\"price\":\"6\"}");
        // A pay event with status "0" logs nothing; the status "1" one logs count 2 and price 6.
        host.fireEvent("pay", "0", "u1", "{\"productId\":\"p1\",\"productName\":\"gem\",\"price\":\"6\"}");

        assertEquals(Arrays.asList("register[account, true]", "login[, true]", "create_gamerole[r1]",
                "update_level[5]", "purchase[gem, gem, p1, 2, , CNY, true, 6]"), AppLog.events);
        assertEquals("u1", AppLog.userUniqueId);
        // "open_rate=100|1|1" is written when init takes the enable decision.
        assertEquals(Arrays.asList("open_rate=100|1|1", "reg=rt|u1", "cz=6|gem|succ|178082|qjns"), custom());
    }

    @Test
    public void invokeLogsRegAndPayFinish() {
        // With automatic register logging off, the register entry comes only from
        // func_logRegFinish.
        FNToolConfig.isLogRegAuto = false;
        FNToolAdapter adapter = initAdapter();
        SsjjFNParams reg = new SsjjFNParams();
        reg.put("uid", "u2");
        assertTrue(adapter.isSurportFunc("func_logRegFinish"));
        assertTrue(adapter.invoke(activity, "func_logRegFinish", reg, null));
        // A product object, its JSON text and price "7.00" all produce the same PAY string, so
        // "7.00" is logged as 7.
        assertTrue(invokePay(adapter, product("7")));
        assertTrue(invokePay(adapter, "{\"productId\":\"p1\",\"productName\":\"gem\",\"productCount\":\"1\",\"price\":\"7\"}"));
        assertTrue(invokePay(adapter, product("7.00")));
        // An Integer is no product form, so invoke returns false and nothing is logged; an unknown
        // function name is refused too.
        assertFalse(invokePay(adapter, 7));
        assertFalse(adapter.invoke(activity, "func_other", reg, null));

        assertEquals(Arrays.asList("register[account, true]", PAY, PAY, PAY), AppLog.events);
        assertEquals("cz=7|gem|succ|178082|qjns", custom().get(custom().size() - 1));
    }

    @Test
    public void onPauseSendsWaitingPayOnPlatformOne() {
        FNToolConfig.isLogPayAuto = true;
        FNConfig.fn_platformId = "1";
        FNToolAdapter adapter = initAdapter();
        adapter.pay(activity, product("7"), null);
        // On platform "1" with automatic pay logging, the pay is held back instead of logged.
        assertEquals(0, count("purchase"));
        adapter.onPause();
        // The held pay is sent on the first onPause only; the second pause and the resume add
        // nothing.
        adapter.onPause();
        adapter.onResume();
        assertEquals(Arrays.asList(PAY), AppLog.events);
    }

    @Test
    public void enableDecisionIsStoredOnceAndTestModeOverrides() throws Exception {
        PluginControl control = PluginControl.getInstance();
        FNToolConfig.openPluginRate = "0";
        // Rate 0 stores "0"; rate 100 on the next call is ignored because a stored decision wins.
        assertFalse(control.isOpenSdk(activity));
        FNToolConfig.openPluginRate = "100";
        assertFalse(control.isOpenSdk(activity));
        assertEquals("0", pluginSp().getString("active_sdk", null));

        // A stored "1" keeps the plugin on even at rate 0.
        pluginSp().edit().putString("active_sdk", "1").commit();
        FNToolConfig.openPluginRate = "0";
        assertTrue(control.isOpenSdk(activity));

        pluginSp().edit().clear().commit();
        // Rates above 100 and the empty string both enable it; the empty one is logged as rate
        // 100.
        FNToolConfig.openPluginRate = "150";
        assertTrue(control.isOpenSdk(activity));
        pluginSp().edit().clear().commit();
        FNToolConfig.openPluginRate = "";
        assertTrue(control.isOpenSdk(activity));
        assertEquals("1", pluginSp().getString("active_sdk", null));

        // The debug file's path is read by reflection from DebugUtils, the file is created and
        // DebugUtils read again, which turns on the override.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Field path = DebugUtils.class.getDeclaredField("FN_GDT_DEBUG_FILE_PATH");
        path.setAccessible(true);
        File debugFile = new File((String) path.get(null));
        debugFile.getParentFile().mkdirs();
        debugFile.createNewFile();
        DebugUtils.init(activity);
        pluginSp().edit().putString("active_sdk", "0").commit();
        // With the debug file, even a stored "0" gives true, and a fresh decision stores "1".
        assertTrue(control.isOpenSdk(activity));
        pluginSp().edit().clear().commit();
        assertTrue(control.isOpenSdk(activity));
        assertEquals("1", pluginSp().getString("active_sdk", null));
        // One open_rate event per fresh decision, never for a stored one: rate 0 then 150 then ""
        // before the debug file, and "" after it, where the third field turns from 1 to 0.
        assertEquals(Arrays.asList("open_rate=0|0|1", "open_rate=150|1|1", "open_rate=100|1|1", "open_rate=100|1|0"), custom());
    }

    @Test
    public void regWaitsForConfiguredLevel() {
        // The config needs a tag, a dash and a number; "t1" and "t1-x" give null.
        assertNull(new EventLogCenter.RegConfigEntry().parse("t1"));
        assertNull(new EventLogCenter.RegConfigEntry().parse("t1-x"));
        FNToolConfig.upRegByLevel = "t1-20";
        FNToolAdapter adapter = initAdapter();
        SsjjFNSDK.getInstance().fireEvent("reg", "1", "u1", "{}");
        adapter.logLoginFinish("u1");
        // Level 19 is below 20, so no reg custom event yet.
        adapter.logRoleLevel("19", "s1");
        assertEquals(Arrays.asList("open_rate=100|1|1"), custom());
        // Level 21 reaches the threshold and logs "reg=t1|u1|21" with the level reached; 22 adds
        // nothing, and register stays at one entry.
        adapter.logRoleLevel("21", "s1");
        adapter.logRoleLevel("22", "s1");
        assertEquals(Arrays.asList("open_rate=100|1|1", "reg=t1|u1|21"), custom());
        assertEquals(1, count("register"));

        // With create-role-as-register on, the new uid logs its reg at level 20 without a new host
        // reg event, making a second register entry.
        FNToolConfig.useCreateRoleReplaceRegister = true;
        adapter.logLoginFinish("90017");
        adapter.logCreateRole("r1", "hero", "s1", "server 1");
        adapter.logRoleLevel("20", "s1");
        assertEquals("reg=t1|90017|20", custom().get(2));
        assertEquals(2, count("register"));
    }

    @Test
    public void levelEventsOncePerConfiguredLevel() {
        assertNull(new EventLogCenter.LevelConfig().parse("t"));
        assertNull(new EventLogCenter.LevelConfig().parse("t-10,x"));
        EventLogCenter.LevelConfig config = new EventLogCenter.LevelConfig().parse("t-10,20,30");
        // The answer is the highest configured level not above the given one: 25 gives "20", 15
        // gives "10", and 5 or non-numeric text give null.
        assertEquals("20", config.isNeedLogLevel("25"));
        assertEquals("10", config.isNeedLogLevel("15"));
        assertNull(config.isNeedLogLevel("5"));
        assertNull(config.isNeedLogLevel("abc"));
        // Full-width commas split the list like ASCII ones.
        assertEquals("20", new EventLogCenter.LevelConfig().parse("t-10，20，30").isNeedLogLevel("25"));

        FNToolConfig.upLevelChangeYD = "t-10,20,30";
        FNToolAdapter adapter = initAdapter();
        adapter.logLoginFinish("u1");
        // Each configured level fires once, with the level actually reached: 10 and 20 log
        // themselves, 25 adds nothing after 20, 31 passes 30 and logs "31", and 40 adds nothing.
        for (String level : new String[] {"10", "20", "25", "31", "40"}) {
            adapter.logRoleLevel(level, "s1");
        }
        assertEquals(Arrays.asList("open_rate=100|1|1", "level=t|10", "level=t|20", "level=t|31"), custom());
    }

    @Test
    public void payFiltersByPriceCountAndFirstDay() {
        FNToolAdapter adapter = initAdapter();
        // Of prices 6, 6.00 and 7 against a threshold of "6", one purchase is logged.
        FNToolConfig.upPayByPrice = "6";
        invokePay(adapter, product("6"));
        invokePay(adapter, product("6.00"));
        invokePay(adapter, product("7"));
        assertEquals(1, count("purchase"));

        FNToolConfig.upPayByPrice = "0";
        // With only one pay counted, a further pay is not logged, as one already was.
        FNToolConfig.isLogPayJustOenCount = true;
        invokePay(adapter, product("7"));
        assertEquals(1, count("purchase"));

        FNToolConfig.isLogPayJustOenCount = false;
        // With the first-day rule, a pay before any logLoginFinish is not logged.
        FNToolConfig.isLogPayJustFirstDay = true;
        invokePay(adapter, product("7"));
        assertEquals(1, count("purchase"));
        // After login, a pay on the same day is logged.
        adapter.logLoginFinish("u1");
        invokePay(adapter, product("7"));
        assertEquals(2, count("purchase"));
        // Moving "flogin" in the "fntt" file back one day puts the pay outside the first day, so
        // it is dropped.
        activity.getSharedPreferences("fntt", 0).edit()
                .putLong("flogin", System.currentTimeMillis() - 86400000L).commit();
        invokePay(adapter, product("7"));
        assertEquals(2, count("purchase"));
    }

    @Test
    public void autoLoginUidComesFromEventThenEventDataThenLoginFinish() {
        FNToolConfig.isLogLoginAuto = true;
        FNToolAdapter adapter = initAdapter();
        // With automatic login logging on, logLoginFinish logs nothing itself but keeps u3 as the
        // last fallback.
        adapter.logLoginFinish("u3");
        assertTrue(AppLog.events.isEmpty());
        SsjjFNSDK host = SsjjFNSDK.getInstance();
        // A uid passed with the event is used first, ahead of the "uid" in its data.
        host.fireEvent("login", "1", "u1", "{\"uid\":\"u2\"}");
        assertEquals("u1", AppLog.userUniqueId);
        // A uid of "0" falls back to the "uid" field in the event's JSON data.
        host.fireEvent("login", "1", "0", "{\"uid\":\"u2\"}");
        assertEquals("u2", AppLog.userUniqueId);
        // An empty uid and data that is not JSON fall back to the uid from logLoginFinish.
        host.fireEvent("login", "1", "", "not json");
        assertEquals("u3", AppLog.userUniqueId);
        // Each of the three host login events logs one entry.
        assertEquals(3, AppLog.events.size());
    }
}
