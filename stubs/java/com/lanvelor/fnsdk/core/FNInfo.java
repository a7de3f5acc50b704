// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.core;

import java.util.HashMap;
import java.util.Map;

/** The host's info values (such as "cid"), as the host fills them. */
public class FNInfo {
    public static final Map<String, String> values = new HashMap<>();

    public static String getValue(String key) {
        return values.get(key);
    }
}
