/*
 * Decides once per install whether the plugin's reporting is enabled on this device and remembers
 * the answer in a preferences entry. isOpenSdk reads that entry and rolls against the configured
 * percentage only when the entry is absent. It then reports the outcome through EventLogCenter and
 * stores "1" or "0". The private helpers wrap the preference reads and writes.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class PluginControl {

    /**
     * Enum holder: the JVM creates the single instance when the enum is first used, with
     * class-initialisation thread safety.
     */
    private enum Singleton {
        INSTANCE;

        private PluginControl singleton;

        Singleton () {
            singleton = new PluginControl();
        }

        public PluginControl getSingleton () {
            return singleton;
        }
    }

    static PluginControl getInstance() {
        return Singleton.INSTANCE.getSingleton();
    }

    boolean isOpenSdk(Activity activity) {
        // A stored value other than "0" or "1" falls through every branch and leaves this true.
        boolean isEnabled = true;

        // 是否已经确定过当前设备是否命中概率并启用sdk（命中-启用；未命中-不启用）
        String isActiveSdk = getStringSp(activity, "active_sdk", null);
        // Test mode always enables and records "1" only if nothing is stored, leaving a stored "0"
        // untouched.
        if (DebugUtils.isTestMode()) {
            // 调试模式直接启用SDK
            if (TextUtils.isEmpty(isActiveSdk)) {
                // 上报概率事件
                EventLogCenter.postYdActiveRate(activity, "1", "0");

                setStringSp(activity, "active_sdk", "1");
            }

            LogUtil.i("当前为调试模式，启用SDK");
        } else if (TextUtils.isEmpty(isActiveSdk)) {
            // 未对当前设备确定是否启用SDk，则根据后台概率参数命中设备启用sdk，否则仅原生功能正常使用，sdk对应功能不启用

            if (TextUtils.isEmpty(FNToolConfig.openPluginRate)) {
                // 未拉取到后台概率参数，默认启用SDk
                FNToolConfig.openPluginRate = "100";
            }

            // A rate that is not a number keeps 100, which enables the device.
            long configRate = 100;
            try {
                configRate = Long.valueOf(FNToolConfig.openPluginRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (configRate > 100 || configRate < 0) {
                LogUtil.e("后台概率参数配置错误，默认启用sdk:" + configRate);

                // 上报概率事件
                EventLogCenter.postYdActiveRate(activity, "1", "1");

                setStringSp(activity, "active_sdk", "1");
            } else {
                long current = System.currentTimeMillis();
                // The millisecond clock mod 100, plus 1, gives a roll from 1 to 100: with rate 30,
                // a time ending in 57 rolls 58 and disables. Rate 0 never enables, and rate 100
                // always does.
                long rateCurrent = current % 100 + 1;
                if (rateCurrent <= configRate) {
                    // 上报概率事件
                    EventLogCenter.postYdActiveRate(activity, "1", "1");

                    setStringSp(activity, "active_sdk", "1");
                    LogUtil.i("命中概率，启用SDk" + configRate + ".rate:" + rateCurrent);
                } else {
                    isEnabled = false;

                    // 上报概率事件
                    EventLogCenter.postYdActiveRate(activity, "0", "1");

                    setStringSp(activity, "active_sdk", "0");
                    LogUtil.e("未命中概率，不启用SDk" + configRate + ".rate:" + rateCurrent);
                }
            }
        } else if ("1".equalsIgnoreCase(isActiveSdk)) {
            // 命中概率
            isEnabled = true;
        } else if ("0".equalsIgnoreCase(isActiveSdk)) {
            // 未命中概率
            isEnabled = false;
        }

        return isEnabled;
    }

    private String getStringSp (Context context, String key, String def) {
        if(context == null || TextUtils.isEmpty(key)){
            return def;
        }

        // This preferences file is separate from the one FNToolAdapter uses for pay and login
        // records.
        SharedPreferences sp = context.getSharedPreferences(PluginConstant.SP_FILE_NAME_FN_PLUGIN, Context.MODE_PRIVATE);

        return sp.getString(key,def);
    }

    private void setStringSp(Context context, String key, String value) {
        if(context == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PluginConstant.SP_FILE_NAME_FN_PLUGIN, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

}
