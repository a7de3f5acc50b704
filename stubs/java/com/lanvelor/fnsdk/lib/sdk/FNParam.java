// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.lib.sdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class FNParam extends LinkedHashMap<String, String> {
    public String toJson() {
        return new JSONObject(this).toString();
    }
}
