package com.rennonix.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.rennonix.sdk.info.ClientInfoStore;

public class EventTracker
{
    /**
     * Maps a type code to an event name and logs it. Shared role and server fields are updated
     * first so this and later events carry them. Bundle values are cast to String, so a non-String
     * value throws ClassCastException.
     */
    public static void reportEvent(Activity activity, int type, Bundle bundle)
    {
        String eventName = "";
        
        // serverId is stored for every type, so all later events report it, not just this one.
        if (bundle != null && bundle.keySet().contains("serverId"))
        {
            String serverId = (String) bundle.get("serverId");
            ClientInfoStore store = ClientInfoStore.getInstance(activity);
            store.serverId = serverId;
        }
        switch (type)
        {
            case 5:
                if (bundle != null && bundle.keySet().contains("level"))
                {
                    String level = (String) bundle.get("level");
                    EventLogger.roleLevel = level;
                }
                eventName = EventLogger.eventRoleLevelChange;
                break;
            case 4:
                if (bundle != null && bundle.keySet().contains("roleId"))
                {
                    String roleId = (String) bundle.get("roleId");
                    EventLogger.roleId = roleId;
                }
                if (bundle != null && bundle.keySet().contains("roleName"))
                {
                    String roleName = (String) bundle.get("roleName");
                    EventLogger.roleName = roleName;
                }
                eventName = EventLogger.eventCreateRole;
                break;
            case 3:
                eventName = EventLogger.eventSelectServer;
                break;
            case 2:
                eventName = EventLogger.eventOpenLogin;
                break;
            case 1:
                eventName = EventLogger.eventOpenGame;
                break;
        }
        // An unknown type leaves eventName empty, and logEvent then returns without sending.
        EventLogger.logEvent(activity, eventName);
    }
}
