// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SsjjFNLogManager {
    private static final SsjjFNLogManager INSTANCE = new SsjjFNLogManager();

    public final List<SsjjFNParams> customEvents = new ArrayList<>();
    public String syChannel;

    public static SsjjFNLogManager getInstance() {
        return INSTANCE;
    }

    public String getSyChannel() {
        return syChannel;
    }

    public void logCustomEvent(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        customEvents.add(params);
        System.out.println("FN custom event: " + params.toJson());
    }
}
