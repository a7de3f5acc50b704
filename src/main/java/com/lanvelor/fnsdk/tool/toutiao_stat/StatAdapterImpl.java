/*
 * Forwards the SDK's registration, login, payment, role and level events to the AppLog reporting
 * library after setting that library up. init runs the parent setup and then initPlugin, which
 * picks a channel, builds an InitConfig and starts AppLog. isInit records whether that start
 * succeeded, and most event methods do nothing while it is false. The order, common-event and
 * lifecycle hooks are left empty.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.platform.FNConfig;

/**
 * 头条统计
 */
public class StatAdapterImpl extends StatAdapter {

	public void init(Activity activity) {
		super.init(activity);
		initPlugin(activity);
	}

	public void postRegEvent(String account) {
		if (isInit) {
			GameReportHelper.onEventRegister("account", true);
		}
	}

	public void postLoginEvent(String account) {
		if (isInit) {
			AppLog.setUserUniqueID(account);
			LogUtil.i("post login event");
			GameReportHelper.onEventLogin("",true);
		}
	}

	public void postPayEvent(SsjjFNProduct product) {
		if (isInit) {
			int count = 1;
			try {
				// If productCount is null or not a whole number, the exception is caught and count
				// stays at 1.
				count = Integer.valueOf(product.productCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A price that fails to parse leaves amount at 0, and the purchase is still reported.
			int amount = 0;
			try {
				// A price with decimals such as "6.50" is reported as its whole part, 6.
				amount = Double.valueOf(product.price).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			GameReportHelper.onEventPurchase(product.productName,product.productName,product.productId,
					count,"","CNY",true,amount);
		}
	}

	public void postOrderEvent(SsjjFNProduct product, String order) {
	}

	public void postCommonEvent(String event, String label) {
	}

	public void postRoleLevelUpEvent(int level, String serverId) {
		if (isInit) {
			GameReportHelper.onEventUpdateLevel(level);
		}
	}

	public void createRole(String roleId, String roleName) {
		GameReportHelper.onEventCreateGameRole(roleId);
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	public void logout() {

	}

	private void initPlugin(Activity activity) {
		if (FNToolConfig.isTest) {
			AppLog.setEnableLog(true);
		} else {
			AppLog.setEnableLog(false);
		}
		// The channel falls back in order: the log manager's channel, then the "cid" value, then
		// the platform id. Each step runs only when the previous result is null or empty.
		String channel = SsjjFNLogManager.getInstance().getSyChannel();

		if (TextUtils.isEmpty(channel)) {
			channel = FNInfo.getValue("cid");
		}
		if (TextUtils.isEmpty(channel)) {
			channel = FNConfig.fn_platformId;
		}
		try {
			InitConfig config = new InitConfig(String.valueOf(FNToolConfig.aid), channel);
			config.setUriConfig(FNToolConfig.initDomain);
			LogUtil.i("toutiao cannel=" + channel+"  appid:" + FNToolConfig.aid + " appName:" + FNToolConfig.gameTag);
			config.setEnablePlay(true);
			AppLog.init(activity, config);
			// isInit becomes true only after AppLog.init returns without throwing. If any step in
			// this block throws, it is set to false and the guarded event methods stay inactive.
			isInit = true;
		} catch (Exception e) {
			isInit = false;
			LogUtil.e("toutiao init failed");
		}

	}
}
