/*
 * Bridges the host SDK's calls and events to a StatAdapter that reports registration, login, role,
 * order and pay events, switched by the flags in FNToolConfig. init runs on the UI thread: it asks
 * PluginControl whether this device is enabled, builds the adapter and subscribes to the SDK's
 * reg, login and pay events. Until that finishes, mAdapterIsInit stays false and most entry points
 * return without doing anything. Events arrive either automatically through that subscription or
 * manually through invoke, logLoginFinish and logCreateRole, depending on the auto flags. Pay
 * reports pass first-login-day, post-count and minimum-price filters, backed by a private
 * preferences file that also holds the first login time.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.lib.sdk.FNParam;
import com.lanvelor.fnsdk.platform.FNConfig;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FNToolAdapter extends SsjjFNAdapter {
    private static final String FUNC_logRegFinish = "func_logRegFinish";
    private static final String FUNC_logPayFinish = "func_logPayFinish";
    private static final String FN_EVENT_REG = "reg";
    private static final String FN_EVENT_LOGIN = "login";
    private static final String FN_EVENT_PAY = "pay";
    private static final String PARAM_productInfo = "param_pay_productinfo";
    private static final String SP_FILE_NAME = "fntt";
    /**
     * Number of pay events actually handed to the adapter; addPostTime raises it and
     * isNeedPostCurPayTime compares it against PURCHASE_MAX_COUNT.
     */
    private static final String SP_KEY_PURCHASE_COUNT = "fn_tt_cnt";
    /**
     * Epoch milliseconds of the first login on this install, written once and never overwritten.
     */
    private static final String SP_KEY_FIRST_LOGIN = "flogin";
    /**
     * With isLogPayJustOenCount on, pay posting stops once this many posts are counted, so only
     * the first one goes out.
     */
    private static final int PURCHASE_MAX_COUNT = 1;
    private static final String PURCHASE_SUC = "succ";

    /**
     * Last uid given to logLoginFinish, and "0" until then; create-role registration, level events
     * and the login fallback all use it.
     */
    private String mUid = "0";

    /**
     * Context for preference reads and event logging, set in init and refreshed by login once the
     * plugin is up.
     */
    private Activity mActivity;

    private StatAdapter mAdapter = null;

    /**
     * Copied from mAdapter.isInit() at the end of init, and false on failure or when PluginControl
     * disables the plugin; it gates invoke, the event callback and most lifecycle hooks.
     */
    private boolean mAdapterIsInit = false;

    /**
     * Product from the last pay call, posted from onPause only on platform "1" with auto pay
     * logging; otherwise it waits until the next pay replaces it.
     */
    private SsjjFNProduct waitProduct;

    @Override
    public boolean isSurportFunc(String funcName) {
        // Advertises the two function names that invoke handles.
        return isIn(funcName,FUNC_logRegFinish,FUNC_logPayFinish);
    }

    @Override
    public boolean invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        // Stays false for unknown names and when pay product info is missing or cannot become a
        // product; a known name otherwise returns true even when an auto flag means nothing is
        // posted here.
        boolean ret = false;
        // 插件必须初始化成功并开启过才有效
        if (!mAdapterIsInit){
            return false;
        }

        if(FUNC_logRegFinish.equalsIgnoreCase(funcName)){
            // 非自动上报注册事件
            if (!FNToolConfig.isLogRegAuto){

                String uid = params.get("uid");

                // Manual path; with auto registration on, the SDK event callback posts instead.
                postRegEvent(uid);
            }

            ret = true;
        }else if(FUNC_logPayFinish.equalsIgnoreCase(funcName)){
            LogUtil.i(params.toJson());
            // 非自动上报充值事件
            if (!FNToolConfig.isLogPayAuto){
                // 解析产品信息
                SsjjFNProduct product = null;

                // Product info may sit in the object slot or the string slot, so the object slot
                // is tried first.
                Object productInfo = params.getObj(PARAM_productInfo);

                if (productInfo == null){
                    productInfo = params.get(PARAM_productInfo);
                }

                LogUtil.i(PARAM_productInfo + ": " + productInfo);

                if (productInfo == null){
                    LogUtil.e("Not found " + PARAM_productInfo + ", params=" + params);
                    return ret;
                }

                // Accepted shapes are a product as is, SsjjFNParams or FNParam through their JSON,
                // or a JSON string; any other type, or a string that fails to parse, leaves
                // product null.
                if (productInfo instanceof SsjjFNProduct) {
                    product = (SsjjFNProduct)productInfo;
                } else if (productInfo instanceof SsjjFNParams) {
                    product = new SsjjFNProduct();
                    product.fromJson(((SsjjFNParams)productInfo).toJson());
                } else if(productInfo instanceof FNParam){
                    product = new SsjjFNProduct();
                    product.fromJson(((FNParam)productInfo).toJson());
                } else if(productInfo instanceof String){
                    try {
                        JSONObject json = new JSONObject((String)productInfo);
                        product = new SsjjFNProduct();
                        product.fromJson(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



                if (product == null){
                    LogUtil.e("Product is null. Not found " + PARAM_productInfo + ", params=" + params);
                    return ret;
                } else {
                    // 提交充值事件
                    postPayEvent(product.productId, product.productName, product.productCount, product.price);
                }
            }

            ret = true;
        }

        return ret;
    }

    private void registerSdkEventListener(final Activity activity){
        // Pipe-separated names such as "reg|login|pay" subscribe to all three events in one call.
        String eventNames = FN_EVENT_REG + "|" + FN_EVENT_LOGIN + "|" + FN_EVENT_PAY;

        SsjjFNParams params = new SsjjFNParams();
        params.put("eventName", eventNames);

        SsjjFNSDK.getInstance().invoke(activity, "addFNEventListener", params, new SsjjFNListener() {
            @Override
            public void onCallback(int code, String msg, SsjjFNParams data) {
                // Events that arrive before init completes, or on a device where the plugin is
                // off, are dropped; only state "1" leads to a post.
                if (mAdapterIsInit){
                    String eventName = data.get("eventName");
                    String eventState = data.get("eventState");
                    String eventData = data.get("eventData");

                    LogUtil.i("receive event=" + eventName + ", state=" + eventState + ", data=" + eventData);

                    if(FNToolConfig.isLogRegAuto && FN_EVENT_REG.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)){
                        // When create-role replaces registration, logCreateRole posts reg instead,
                        // so this event is ignored.
                        if(!FNToolConfig.useCreateRoleReplaceRegister){
                            // 自动提交注册事件
                            String uid = data.get("uid");

                            postRegEvent(uid);
                        }
                    }else if(FNToolConfig.isLogLoginAuto && FN_EVENT_LOGIN.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)){
                        // 自动提交登录事件
                        String uid = data.get("uid");

                        // The uid is taken from the uid field, then from the uid inside the
                        // eventData JSON, then from mUid; empty and "0" count as missing at each
                        // step.
                        if (TextUtils.isEmpty(uid) || "0".equalsIgnoreCase(uid)) {
                            try {
                                uid = new JSONObject(eventData).optString("uid");
                            } catch (JSONException e) {

                            }

                            if (TextUtils.isEmpty(uid) || "0".equalsIgnoreCase(uid)) {
                                uid = mUid;
                            }
                        }
                        postLoginEvent(activity,uid);
                    }else if(FNToolConfig.isLogPayAuto && FN_EVENT_PAY.equalsIgnoreCase(eventName) && "1".equalsIgnoreCase(eventState)){
                        // 自动提交充值
                        try {
                            // Missing JSON fields become empty strings through optString;
                            // eventData that is not JSON throws, and nothing is posted.
                            JSONObject json = new JSONObject(eventData);

                            String productName = json.optString("productName");
                            String productId = json.optString("productId");
                            String productCount = json.optString("productCount");
                            String price = json.optString("price");
                            postPayEvent(productId, productName, productCount, price);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void postRegEvent(String uid){
        // Registration goes out at most once per uid, as tracked by EventLogCenter. The flag is
        // set whether or not an immediate post follows; when EventLogCenter does not want it now,
        // logRoleLevel logs it later through logRegEvent.
        if (!EventLogCenter.getHasReg(mActivity, uid)) {
            LogUtil.i("post reg event:" + uid);

            EventLogCenter.setHasReg(mActivity,uid,true);

            if (EventLogCenter.isNeedPostRegNow()) {
                // 立即提交注册事件
                EventLogCenter.postRegNow(mActivity, uid);
            }
        } else {
            LogUtil.i("has already post reg event before:" + uid);
        }
    }

    /**
     * 登录事件上报
     * @param context
     * @param uid
     */
    private void postLoginEvent(Context context,String uid) {
        // 保存登陆时间

        saveFirstLoginTime(context);
        // The first login time is saved even without an adapter, so the first-day pay filter still
        // has a reference day.
        if (mAdapter != null) {
            mAdapter.postLoginEvent(uid);
        }
    }

    /**
     * 是否需要上报充值（仅首次登陆当天上报时判断今天是否为首次登陆日）
     *
     * @param context
     * @return
     */
    private boolean isNeedPostPurchaseByFirstDay(Context context) {
        // Defaults to posting; only with isLogPayJustFirstDay on does it compare the stored first
        // login day with today.
        boolean isNeedPost = true;
         if(FNToolConfig.isLogPayJustFirstDay) {
             long firstLoginTime = getFirstLoginTime(context);
             LogUtil.i("首次登录时间：" + firstLoginTime);
             // With no saved time, the negative value from getFirstLoginTime formats to a day long
             // past, so it never matches today and pay is not posted.
             isNeedPost = isFirstLoginDay(new Date(firstLoginTime));
             LogUtil.i("是否是第一次登陆的日子:" + isNeedPost);
         }
            return isNeedPost;

    }

    private boolean isNeedPostCurPayTime(Context context,int allPost) {
        boolean isNeedPost = true;
        if(FNToolConfig.isLogPayJustOenCount) {
            int curTime = getPostPayTime(context);
            LogUtil.i("已经上报的pay次数curTime:  " + curTime);
            // With allPost 1, a count of 0 lets the pay through and a count of 1 or more blocks
            // it.
            if (curTime >= allPost) {
                isNeedPost = false;
            }
        }
        return isNeedPost;
    }

    private boolean isFirstLoginDay(Date firsLoginData) {
        Date now = new Date(System.currentTimeMillis());
        LogUtil.i("day:" + System.currentTimeMillis());
        // Comparing yyyyMMdd strings in the default time zone makes this a calendar-day test, not
        // a 24-hour one: a first login late in the evening stops matching just after midnight.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String nowDay = sf.format(now);
        String day = sf.format(firsLoginData);
        LogUtil.i("day:" + day + ",nowDay:" + nowDay);
        return day.equals(nowDay);
    }

    /**
     * 保存第一次登陆的时间
     */
    private void saveFirstLoginTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            long time = sp.getLong(SP_KEY_FIRST_LOGIN, -1);
            // Any positive stored value means the first login is already recorded; the -1 default
            // triggers the one-time write.
            if (time > 0) {
                //已经保存过
                return;
            } else {
                long currentTime = System.currentTimeMillis();
                sp.edit().putLong(SP_KEY_FIRST_LOGIN, currentTime).apply();
                LogUtil.i("first login save time:" + currentTime);
            }
        }
    }

    /**
     * -1 means never saved, -2 a null context and -3 no preferences object; all are negative,
     * which isFirstLoginDay treats as a past day.
     */
    private long getFirstLoginTime(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            if (sp != null) {
                return sp.getLong(SP_KEY_FIRST_LOGIN, -1);
            } else {
                return -3;
            }
        } else {
            return -2;
        }
    }

    /**
     * 充值事件上报
     *
     * @param productId    产品id
     * @param productCount 产品数量
     */
    private void postPayEvent(String productId, String productName, String productCount, String price) {
        // The filters run before the init check; a filtered pay is neither posted nor recorded by
        // logYdPurchase.
        if (!isNeedPostPayEvent(price)) {
            LogUtil.i("==充值不上报==");
            return;
        }

        // 充值
        if (!mAdapterIsInit){
            return;
        }

        // Stays empty if building or posting the product throws, and logYdPurchase then records
        // the purchase with an empty state.
        String payState = "";
        LogUtil.i("post pay event");

        // count only feeds the debug toast, and money only feeds logYdPurchase. Unparsable values
        // fall back to 1 and 0; a price of "6.5" is recorded as 6.
        int count = 1;
        try {
            count = Integer.valueOf(productCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int money = 0;
        try {
            money = Double.valueOf(price).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mAdapter != null) {
                // 提交充值事件
                SsjjFNProduct product = new SsjjFNProduct();
                product.price = price;
                product.productId = productId;
                product.productName = productName;
                product.productCount = productCount;
                mAdapter.postPayEvent(product);
                // "succ" is set only after the adapter accepts the call without throwing, and only
                // then is the post counted.
                payState = PURCHASE_SUC;

                addPostTime(mActivity);
            } else {
                // With no adapter, the pay is logged as "fail" and does not count toward
                // PURCHASE_MAX_COUNT.
                payState = "fail";
            }

            DebugUtils.toastPurChaseDebugInfo(mActivity, count, productName, productId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 记录充值事件
        EventLogCenter.logYdPurchase(mActivity, money, productName, payState);
    }

    private boolean isNeedPostPayEvent(String price) {
        try {
            // The first-day and post-count filters each pass when their config flag is off.
            if (!isNeedPostPurchaseByFirstDay(mActivity) || !isNeedPostCurPayTime(mActivity, PURCHASE_MAX_COUNT)) {
                return false;
            }

            // The comparison is strict: with upPayByPrice "0", price "6" posts and "0" does not.
            // The threshold goes through Integer.valueOf, and a parse failure on either side is
            // caught and the pay is posted.
            if (Double.valueOf(price) <= Integer.valueOf(FNToolConfig.upPayByPrice)) {
                LogUtil.i("不上报pay" + "   price: " + price);
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    private void addPostTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // This is a read-modify-write of the counter; apply() updates the in-memory preferences at
        // once, so the next read in this process sees the new value.
        int curPostPayTime = sp.getInt(SP_KEY_PURCHASE_COUNT, 0);
        LogUtil.i("cur post pay time：" + curPostPayTime);

        curPostPayTime++;

        sp.edit().putInt(SP_KEY_PURCHASE_COUNT, curPostPayTime).apply();
    }

    private int getPostPayTime(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            return sp.getInt(SP_KEY_PURCHASE_COUNT, 0);
        } else {
            // A null context reads as zero posts, so the count filter lets the pay through.
            return 0;
        }
    }

    @Override
    public void init(final Activity activity, SsjjFNInitListener initListener) {
        LogUtil.i("tool: init -> " + FNToolConfig.fn_pluginTag + ",plugin version:1.0.0");
        // Stored at once so events have a context, but mAdapterIsInit only becomes true inside the
        // posted runnable.
        mActivity = activity;

        DebugUtils.init(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Config is parsed before the enable decision and the adapter setup that follow.
                EventLogCenter.parseConfig();

                if (PluginControl.getInstance().isOpenSdk(activity)) {
                    mAdapter = new StatAdapterImpl();

                    long time = System.currentTimeMillis();
                    try {
                        // Subscribed before the adapter initialises; the callback ignores events
                        // until mAdapterIsInit is set below.
                        registerSdkEventListener(activity);
                        if (mAdapter != null) {
                            mAdapter.init(activity);

                            EventLogCenter.setAdapter(mAdapter);

                            // The enabled state mirrors whatever the concrete adapter reports
                            // after its own init.
                            mAdapterIsInit = mAdapter.isInit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during setup leaves the plugin off for the session.
                        mAdapterIsInit = false;
                    }
                    LogUtil.i("initPlugin -> " + (System.currentTimeMillis() - time) + "ms");
                } else {
                    // Device not selected, so every gated entry point stays off.
                    mAdapterIsInit = false;
                    LogUtil.e("未启用插件，关闭插件所有功能...");
                }
            }
        });
    }

    @Override
    public void setOauthData(Activity activity, String data) {
        // Nothing
    }

    @Override
    public void login(Activity activity) {
        if (!mAdapterIsInit) {
            return;
        }
        // Only refreshes the stored activity; no login event is posted from here.
        mActivity = activity;
    }

    @Override
    public void logout(Activity activity) {
        // Not gated on mAdapterIsInit; forwarded whenever an adapter exists.
        if (mAdapter != null){
            mAdapter.logout();
        }
    }

    @Override
    public void setUserListener(SsjjFNUserListener listener) {

    }

    @Override
    public void logLoginFinish(String uid) {
        // Stored even while the plugin is off, so later calls still have the uid.
        mUid = uid;
        // Manual login path, used only when auto login logging is off.
        if (mAdapterIsInit && !FNToolConfig.isLogLoginAuto){
            postLoginEvent(mActivity,mUid);
        }
    }

    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener updateListener) {
        // Nothing
    }

    @Override
    public void hideFloatBar(Activity activity) {
        // Nothing
    }

    @Override
    public void showFloatBar(Activity activity) {
        // Nothing
    }

    @Override
    public void showBBS(Activity activity) {
        // Nothing
    }

    @Override
    public void showGameCenter(Activity activity) {
        // Nothing
    }

    @Override
    public void exit(SsjjFNExitListener listener) {
        LogUtil.i("tool: exit");
    }

    @Override
    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
        // Nothing
    }

    @Override
    public void showUserCenter(Activity activity) {
        // Nothing
    }

    @Override
    public void switchUser(Activity activity) {
        // Nothing
    }

    @Override
    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        // Nothing
    }

    @Override
    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        if (!mAdapterIsInit) {
            return;
        }

        // Create-role counts as registration only when both flags are on. It uses mUid from
        // logLoginFinish, which is "0" before that call.
        if (FNToolConfig.isLogRegAuto && FNToolConfig.useCreateRoleReplaceRegister) {
            postRegEvent(mUid);
        }

        if (mAdapter != null) {
            mAdapter.createRole(roleId,roleName);
        }
    }

    @Override
    public void logRoleLevel(String roleLevel, String serverId) {
        if (!mAdapterIsInit) {
            return;
        }

        // A level that can't be parsed falls back to 1 for the adapter ("abc" gives 1), while
        // EventLogCenter receives the raw string.
        int level = 1;
        try {
            level = Integer.valueOf(roleLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i("logRoleLevel:" + mUid);

        // Deferred registration, for when postRegEvent did not post immediately.
        if(!EventLogCenter.isNeedPostRegNow()) {
            EventLogCenter.logRegEvent(mActivity, mUid, roleLevel);
        }

        if (mAdapter != null) {
            mAdapter.postRoleLevelUpEvent(level,serverId);
        }

        EventLogCenter.logLevelEvent(mActivity, mUid, roleLevel);
    }

    @Override
    public void logSelectServer(String roleLevel, String userName, String serverId) {
        // Nothing
    }

    @Override
    public void pay(Activity activity, SsjjFNProduct productInfo, SsjjFNPayListener listener) {
        if (!mAdapterIsInit) {
            return;
        }

        if (mAdapter != null) {
            // The order event is sent with an empty order id.
            mAdapter.postOrderEvent(productInfo, "");
        }

        // Remembered for onPause; a second pay before then replaces it.
        waitProduct = new SsjjFNProduct(productInfo);
    }

    @Override
    public void share(Activity activity) {
        // Nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Nothing
    }

    @Override
    public void onStop() {

    }


    @Override
    public void onRestart() {
        // Nothing
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        if (mAdapterIsInit){
            if (mAdapter != null){
                mAdapter.onPause();
            }

            if(waitProduct != null){
                // Deferred pay post for platform "1" with auto pay logging. It goes straight to
                // the adapter, skipping the first-day, count and price filters and the post
                // counter, and is cleared so it posts once.
                if (FNToolConfig.isLogPayAuto && FNConfig.fn_platformId.equalsIgnoreCase("1")) {
                    LogUtil.i("post pay event for plat 1");

                    if (mAdapter != null) {
                        mAdapter.postPayEvent(waitProduct);
                    }

                    waitProduct = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (mAdapterIsInit && mAdapter != null){
            mAdapter.onResume();
        }
    }

    @Override
    public void onDestroy() {
    }
}
