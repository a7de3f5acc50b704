// Stand-in for the analytics library, which no registry serves: it records what the toutiao_stat plug-in sends.
package com.bytedance.applog;

/**
 * Each method only appends its event name and arguments to AppLog.events through AppLog.record;
 * the analytics library reports these game events to its service, but nothing is sent here.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.record("register", method, success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("login", method, success);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
            String currency, boolean success, int amount) {
        AppLog.record("purchase", type, name, id, count, channel, currency, success, amount);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("update_level", level);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("create_gamerole", roleId);
    }
}
