/*
 * Base for the concrete reporter that FNToolAdapter drives; subclasses implement each event and
 * lifecycle hook.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import android.app.Activity;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;

public abstract class StatAdapter {

    Activity mActivity = null;

    /**
     * Nothing here sets it to true, so a subclass must, since FNToolAdapter treats isInit() as
     * whether the plugin is on.
     */
    boolean isInit = false;

    public abstract void postLoginEvent(String uid);

    public abstract void postPayEvent(SsjjFNProduct product);

    public abstract void createRole(String roleId, String roleName);

    public abstract void postRoleLevelUpEvent(int level,String serverId);

    public abstract void postRegEvent(String uid);

    public abstract void postOrderEvent(SsjjFNProduct product, String orderId);

    public abstract void postCommonEvent(String eventName, String data);

    public abstract void logout();

    public abstract void onResume();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();

    /**
     * Subclasses that override init must call this or set mActivity themselves.
     */
    public void init(Activity activity){
        mActivity = activity;
    }

    public boolean isInit() {
        return isInit;
    }
}
