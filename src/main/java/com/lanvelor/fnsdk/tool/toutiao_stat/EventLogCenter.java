/*
 * Sends custom "tthc" events for registration, level, purchase and open rate through
 * SsjjFNLogManager, each as an event name plus a pipe-joined value. parseConfig turns two
 * FNToolConfig strings into a level rule and a registration rule, and a null rule means its string
 * was missing or malformed. Without a registration rule, postRegNow sends registration at once.
 * With one, setHasReg marks the uid and logRegEvent sends registration later, once the player
 * reaches the configured level. SharedPreferences flags keyed by uid let each registration and
 * each configured level be sent only once.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * 投头条统计 自定义打点  上传事件
 */

public class EventLogCenter {

    private static final String YD_VALUE_EVENT_NAME = "tthc";
    private static final String YD_VALUE_PURCHASE_EVENT_NAME = "cz";
    private static final String YD_VALUE_REG_EVENT_NAME = "reg";
    private static final String YD_VALUE_LEVEL_EVENT_NAME = "level";
    private static final String YD_VALUE_ACTIVE_RATE_EVENT_NAME = "open_rate";
    // yd 日志打点key 格式固定
    private static final String YD_PARAM_EVENT = "event";
    private static final String YD_PARAM_EVENT_NAME = "eventname";
    private static final String YD_PARAM_EVENT_VALUE = "eventvalue";

    private static final String SP_YD_LOG_FILE = "fn_yd_log";
    private static final String SP_YD_LOG_HAS_REG_KEY = "yd_has_reg";
    private static final String SP_YD_LOG_REG_KEY = "yd_hc_reg";
    private static final String SP_YD_LOG_LEVEL_PREFIX_KEY = "yd_hc_level";

    /**
     * Receives the registration callback after the event is sent; when it is null, the event is
     * still logged but the adapter call is skipped with an error log.
     */
    private static StatAdapter mAdapter;
    private static LevelConfig mlevelConfigEntry;
    private static RegConfigEntry mRegConfigEntry;


    /**
     * Must run before the log methods, because both rules start null, and a null rule means no
     * level events and immediate registration in postRegNow.
     */
    static void parseConfig() {

        mlevelConfigEntry = new LevelConfig().parse(FNToolConfig.upLevelChangeYD);
        mRegConfigEntry = new RegConfigEntry().parse(FNToolConfig.upRegByLevel);
    }

    static  void setAdapter(StatAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * True when no valid registration rule was parsed, so registration goes out right away instead
     * of waiting for a level.
     */
    static boolean isNeedPostRegNow() {
        return mRegConfigEntry == null;
    }

    /**
     * Returns true exactly when no level rule was parsed.
     */
    static  boolean isNeedLogYdLevel() {
        return mlevelConfigEntry == null;
    }

    static void logLevelEvent(Context context, String uid, String curLevel) {

        try {

            if (mlevelConfigEntry != null && !TextUtils.isEmpty(uid)) {

                String levelConfig =  mlevelConfigEntry.isNeedLogLevel(curLevel);

                if (!TextUtils.isEmpty(levelConfig)) {
                    // The key joins the matched configured level and the uid, so level "20" and
                    // uid "u1" give "yd_hc_level20_u1", and later levels that map back to 20 are
                    // skipped after the first send.
                    String spLevelKey = SP_YD_LOG_LEVEL_PREFIX_KEY +levelConfig+"_" + uid;
                    boolean hasBeenLog = getBooleanSp(context, spLevelKey, false);
                    if (!hasBeenLog) {
                        // The flag is stored before sending, so a throw from the send still counts
                        // this level as logged.
                        setBooleanSp(context,spLevelKey,true);
                        logLevelEventEntry(context,curLevel);
                        LogUtil.i("回传源点等级事件，配置等级："+levelConfig+",实时等级："+curLevel);
                    }

                } else {
                    LogUtil.e("没有配置上传源点等级日志2,:"+curLevel);
                }
            } else {
                LogUtil.e("没有配置上传源点等级日志1:"+curLevel);
            }


        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    static void logRegEvent(Context context, String uid,String curLevel) {

        String spHasRegKey = SP_YD_LOG_HAS_REG_KEY+uid;
        String spRegKey = SP_YD_LOG_REG_KEY + uid;

        // Registration waits until setHasReg has stored true for this uid; otherwise nothing is
        // sent.
        boolean hasReg = getBooleanSp(context, spHasRegKey, false);

        if (hasReg) {

            boolean hasBeenLogReg =  getBooleanSp(context,spRegKey,false);
            // A uid whose registration was already sent stops here, even if setHasReg marks it
            // again.
            if(hasBeenLogReg)return;

            if(mRegConfigEntry != null) {

                String logStrByLevel =  mRegConfigEntry.isNeedLogReg(curLevel);
                if(!TextUtils.isEmpty(logStrByLevel)) {

                    // Tag "t", uid "u1" and level "12" give "t|u1|12".
                    String eventvalue = mRegConfigEntry.tag+"|" + uid+"|" + curLevel;
                    logRegEventEntry(context,uid,eventvalue);

                    // After the send, the sent flag is set and the has-reg flag returns to false,
                    // so only the sent flag blocks repeats.
                    setBooleanSp(context,spRegKey,true);
                    // 已经回传，标记为false
                    setBooleanSp(context,spHasRegKey,false);

                    LogUtil.i("回传注册事件："+uid+",level:"+curLevel);
                }

            }

        } else {
            LogUtil.e("没有调用过注册");
        }
    }

    static void logYdPurchase(Activity activity, int money, String productName, String payState) {

        // An empty product name sends nothing. Money 6, product "gem" and state "1" give
        // "6|gem|1|" followed by the aid and the game tag.
        if (!TextUtils.isEmpty(productName)) {
        SsjjFNParams eventParams = new SsjjFNParams();
        eventParams.put(YD_PARAM_EVENT, YD_VALUE_EVENT_NAME);
        eventParams.put(YD_PARAM_EVENT_NAME, YD_VALUE_PURCHASE_EVENT_NAME);
        String eventValue = money + "|" + productName + "|" + payState + "|"+FNToolConfig.aid +"|"+FNToolConfig.gameTag;
        eventParams.put(YD_PARAM_EVENT_VALUE, checkValueLegal(eventValue));
        SsjjFNLogManager.getInstance().logCustomEvent(activity, eventParams, null);
        LogUtil.i(" yd cz hui chuan");

        }
    }

    /** 实时上传注册事件 */
    public static void postRegNow(Context context, String uid) {

        // When a registration rule exists this does nothing, and registration is left to
        // logRegEvent once the level is reached.
        if(mRegConfigEntry == null) {

            // The "rt" prefix marks the immediate path, while the level path starts its value with
            // the rule's tag.
            String value = "rt|" + uid;
            logRegEventEntry(context,uid,value);
            LogUtil.i("实时回传注册事件："+uid);
        }
    }

    static  void setHasReg(Context context,String uid, boolean hasReg) {

        String key = SP_YD_LOG_HAS_REG_KEY + uid;
        setBooleanSp(context,key,hasReg);
    }

    static  boolean getHasReg(Context context,String uid) {
        String key = SP_YD_LOG_HAS_REG_KEY + uid;
        return getBooleanSp(context,key,false);
    }


    static void postYdActiveRate(Activity activity, String active, String byRate) {
        // The value is the configured plugin rate, then active and byRate, joined by pipes.
        String eventValue = FNToolConfig.openPluginRate + "|" + active + "|" + byRate;
       logYdEvent(activity,YD_VALUE_ACTIVE_RATE_EVENT_NAME,eventValue);
    }

    private static void logRegEventEntry(Context context, String uid, String value) {
        // The context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        logYdEvent((Activity)context,YD_VALUE_REG_EVENT_NAME,value);
        if (mAdapter != null) {
            mAdapter.postRegEvent(uid);
        } else {
            LogUtil.e("上报错误，实现对象为空");
        }
    }

    private static void logLevelEventEntry(Context context, String curLevel) {

        // Reads the level rule's tag, so this is reached only after logLevelEvent has found the
        // rule non-null.
        String value = mlevelConfigEntry.tag + "|" + curLevel;
        logYdEvent((Activity) context, YD_VALUE_LEVEL_EVENT_NAME, value);
    }

    private static void logYdEvent(Activity activity , String eventName, String eventValue) {
        // Every event shares the "event" value "tthc" and differs only in name and value; a null
        // value is sent as an empty string.
        if (!TextUtils.isEmpty(eventName)) {
            SsjjFNParams eventParams = new SsjjFNParams();
            eventParams.put(YD_PARAM_EVENT, YD_VALUE_EVENT_NAME);
            eventParams.put(YD_PARAM_EVENT_NAME, eventName);
            eventParams.put(YD_PARAM_EVENT_VALUE, checkStrIegal(eventValue));
            SsjjFNLogManager.getInstance().logCustomEvent(activity, eventParams, null);
            LogUtil.i("TouTiao yd  hui chuan:"+ eventName +",eventValue:"+eventValue);
        }
    }


    private static String checkStrIegal(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    private static boolean getBooleanSp(Context context,String key, boolean defaultValue) {

        // A null context or an empty key gives false, whatever defaultValue is.
        boolean result = false;

        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = context.getSharedPreferences(SP_YD_LOG_FILE, Context.MODE_PRIVATE);
            result = sp.getBoolean(key, defaultValue);
        }

        return result;
    }

    private static void setBooleanSp(Context context, String key, boolean value) {

        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences sp = context.getSharedPreferences(SP_YD_LOG_FILE, Context.MODE_PRIVATE);
            // apply writes to disk in the background, but the new value is visible to the next
            // read right away.
            sp.edit().putBoolean(key,value).apply();

        }
    }

    private static String checkValueLegal(String value) {

        String rlt = "";

        if (!TextUtils.isEmpty(value)) {
            // Only the purchase value goes through this length cap; the other events go through
            // checkStrIegal, which only turns null or empty into "".
            if(value.length() >64) {
                rlt = value.substring(0, 63);
            } else {
                rlt = value;
            }
        }
        return rlt;
    }

    static class RegConfigEntry {
        private String tag = "";
        private String regLevel = "";
        /**
         * Stays 0 unless parse succeeds, and a value of 0 or less turns off the numeric comparison
         * in isNeedLogReg.
         */
        private int regLevelInt = 0;

        /**
         * Parsing "t-12" gives tag "t" and level 12, and any part after a second hyphen is
         * ignored. A missing or non-integer level returns null, which callers read as "no rule".
         */
        RegConfigEntry parse(String config) {

            if (!TextUtils.isEmpty(config)) {
                String[] strConfig =  config.split("-");
                // config format: tag-level
                if(strConfig.length > 1) {
                    this.tag = strConfig[0];
                    this.regLevel = strConfig[1];
                    try {
                        this.regLevelInt = Integer.valueOf(this.regLevel);
                        return this;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        String isNeedLogReg(String curLevel) {

            if(!TextUtils.isEmpty(curLevel)) {
                // Matches on equal text, or when curLevel is numerically above the rule: rule 12
                // with level 15 returns "12", and level 10 returns null.
                if(curLevel.equals(this.regLevel)) {
                    return this.regLevel;
                } else if (this.regLevelInt >0){
                    int curLevelInt = Integer.valueOf(curLevel);
                   if (curLevelInt > this.regLevelInt) {
                        return this.regLevel;
                    }
                }
            }
            return null;
        }
    }

    static class LevelConfig {
        String tag = "";
        String[] levelList;
        int[] LelNumberArray;

        /**
         * The expected format is "tag-l1,l2,...", with a full-width comma tried if the ASCII split
         * gives one entry. For example, "t-10,20,30" gives levels 10, 20 and 30. Empty entries stay
         * 0 in the numeric array. A non-integer entry makes this return null.
         */
        LevelConfig parse(String config) {

            if (!TextUtils.isEmpty(config)) {
                String[] strArray =  config.split("-");
                try {
                    if (strArray.length >0) {
                        tag = strArray[0];
                        // A config with no hyphen splits into one part, so this index throws, the
                        // throw is caught and the method returns null.
                        String levelArray = strArray[1];
                        if(!TextUtils.isEmpty(levelArray)) {
                            levelList = levelArray.split(",");
                            // The ASCII comma is tried first; a single piece means either one
                            // level or full-width commas, so the full-width split is tried next.
                            if (levelList.length == 1) {
                                levelList = levelArray.split("，");
                            }
                            if(levelList.length >0) {
                                // 构建数字等级数据
                                LelNumberArray = new int[levelList.length];
                                for(int i =0;i< levelList.length; i++) {

                                    String lev = levelList[i];
                                    if (!TextUtils.isEmpty(lev)) {

                                        LelNumberArray[i] = Integer.valueOf(lev);
                                    }
                                }
                            }
                            return this;
                        }
                    }
                    // An empty part after the tag, as in "t--5", returns this with no levels, and
                    // isNeedLogLevel then logs the empty-config error and returns null.
                    return this;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * An exact text match wins. Otherwise the numeric levels are scanned from last down to the
         * first entry, returning the first one below curLevel. For example, levels 10,20,30 with
         * curLevel 25 return "20". A non-numeric curLevel is caught and gives null.
         */
        String isNeedLogLevel(String curLevel) {

            try {
                if (levelList != null && levelList.length > 0) {
                    if(!TextUtils.isEmpty(curLevel)) {
                        int curLevelInt = Integer.valueOf(curLevel);

                        for(String s : levelList) {

                            if (curLevel.equals(s)) {
                                return s;
                            }
                        }

                        if(curLevelInt > 0) {
                            // Entries left empty in parse hold 0 here, so they match any positive
                            // curLevel that reaches them. A level at or below every entry falls
                            // through to null, as with curLevel 5 against 10,20,30.
                            for (int i = LelNumberArray.length-1; i >= 0; i--) {
                                int lev = LelNumberArray[i];
                                if (curLevelInt > lev) {
                                    return String.valueOf(lev);
                                }
                            }

                        }
                    }
                } else {
                    LogUtil.e("等级配置为空");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
