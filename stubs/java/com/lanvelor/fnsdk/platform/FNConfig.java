// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.platform;

public class FNConfig {
    public static String fn_platformId = "";
}
