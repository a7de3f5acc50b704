/*
 * Turns a game-side report type and Bundle into an EventLogger call. It first copies the server
 * id, and for level-up or create-role events the role fields, from the bundle into shared state,
 * so that buildBaseInfo includes them in this event and later ones. It then picks the matching
 * event name. A type that matches no case leaves the name empty, and EventLogger then logs
 * nothing.
 */
package com.rennonix.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.info.ClientInfoStore;

public class EventTracker
{
    public static void reportEvent(Activity activity, int type, Bundle bundle)
    {
        String eventName = "";
        
        // The server id is stored for every type before the switch, so even the event being
        // reported carries it.
        if (bundle != null && bundle.keySet().contains(XSDK.LOG_KEY_SERVERID))
        {
            // The value is cast, so it must be stored in the bundle as a String.
            String serverId = (String) bundle.get(XSDK.LOG_KEY_SERVERID);
            ClientInfoStore.getInstance(activity).serverId = serverId;
        }
        switch (type)
        {
            case XSDK.LEVEL_UP:
                if (bundle != null && bundle.keySet().contains(XSDK.LOG_KEY_LEVEL))
                {
                    EventLogger.roleLevel = (String) bundle.get(XSDK.LOG_KEY_LEVEL);
                }
                eventName = EventLogger.eventRoleLevelChange;
                break;
            case XSDK.CREATE_ROLE:
                if (bundle != null && bundle.keySet().contains(XSDK.LOG_KEY_ROLEID))
                {
                    EventLogger.roleId = (String) bundle.get(XSDK.LOG_KEY_ROLEID);
                }
                if (bundle != null && bundle.keySet().contains(XSDK.LOG_KEY_ROLENAME))
                {
                    EventLogger.roleName = (String) bundle.get(XSDK.LOG_KEY_ROLENAME);
                }
                eventName = EventLogger.eventCreateRole;
                break;
            case XSDK.SELECT_SERVER:
                eventName = EventLogger.eventSelectServer;
                break;
            case XSDK.OPEN_LOGIN:
                eventName = EventLogger.eventOpenLogin;
                break;
            case XSDK.OPEN_APP:
                eventName = EventLogger.eventOpenGame;
                break;
        }
        // An empty eventName, left by an unmatched type, makes logEventWithParams return without
        // logging.
        EventLogger.logEvent(activity, eventName);
    }
}
