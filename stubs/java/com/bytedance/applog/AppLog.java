// Stand-in for the analytics library, which no registry serves: it records what the toutiao_stat plug-in sends.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppLog {
    /** Each event as its name and arguments, e.g. "register[account, true]". */
    public static final List<String> events = new ArrayList<>();
    public static InitConfig config;
    public static String userUniqueId;
    public static boolean enableLog;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    static void record(String event, Object... args) {
        events.add(event + Arrays.toString(args));
    }
}
