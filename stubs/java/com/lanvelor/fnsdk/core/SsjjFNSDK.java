// Stand-in for the FN SDK host, which no registry serves: only what the toutiao_stat plug-in uses.
package com.lanvelor.fnsdk.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SsjjFNSDK {
    private static final SsjjFNSDK INSTANCE = new SsjjFNSDK();

    /** Listeners by event name, as "addFNEventListener" registered them. */
    public final Map<String, List<SsjjFNListener>> eventListeners = new HashMap<>();

    public static SsjjFNSDK getInstance() {
        return INSTANCE;
    }

    /** Only "addFNEventListener" is served: params "eventName" holds names joined by "|". */
    public boolean invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener) {
        if (!"addFNEventListener".equals(funcName)) {
            return false;
        }
        for (String name : params.get("eventName").split("\\|")) {
            eventListeners.computeIfAbsent(name, k -> new ArrayList<>()).add(listener);
        }
        return true;
    }

    /** The host's side: tells the listeners of eventName that it happened (state "1": success). */
    public void fireEvent(String eventName, String eventState, String uid, String eventData) {
        SsjjFNParams data = new SsjjFNParams();
        data.put("eventName", eventName);
        data.put("eventState", eventState);
        data.put("uid", uid);
        data.put("eventData", eventData);
        for (SsjjFNListener listener : eventListeners.getOrDefault(eventName, new ArrayList<>())) {
            listener.onCallback(0, eventName, data);
        }
    }
}
