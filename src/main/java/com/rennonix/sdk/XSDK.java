/*
 * Serves as the single entry point a game calls for setup, login, payment, update checks, the exit
 * dialog and activity lifecycle events, and hands each request to its own controller. init copies
 * the client id and key into both AppCredentials and ClientInfoStore, saves the channel through
 * ChannelPrefs and logs an OPEN_APP event. getActivity returns the activity last passed to init,
 * login or switchUser. The lifecycle hooks report numbered states to StatusReporter.
 */
package com.rennonix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rennonix.sdk.account.LoginController;
import com.rennonix.sdk.analytics.EventTracker;
import com.rennonix.sdk.analytics.StatusReporter;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.dialog.ExitDialog;
import com.rennonix.sdk.grant.PermissionGrant;
import com.rennonix.sdk.pay.PayLauncher;
import com.rennonix.sdk.update.UpdateManager;
import com.rennonix.sdk.utils.Logger;

/**
 * sdk对外接口类，单例模式
 */
public class XSDK {
	public static final String VERSION = "1.0.2";
	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static XSDK instance;
	private Activity currentActivity;
	/**
	 * By default isShowTempLogin, isShowForPwd and isShowKefu are true and isShowQuickRegister is
	 * false. This class only stores these flags and exposes them through getters and setters.
	 */
	private boolean isShowTempLogin = true;
	private boolean isShowQuickRegister = false;
	private boolean isShowForPwd = true;
	private boolean isShowKefu = true;

	public boolean getIsShowTempLogin() {
		return isShowTempLogin;
	}

	public void setIsShowTempLogin(boolean isShowTempLogin) {
		this.isShowTempLogin = isShowTempLogin;
	}

	public boolean getIsShowQuickRegister() {
		return isShowQuickRegister;
	}

	public boolean isIsShowForPwd() {
		return isShowForPwd;
	}

	public void setIsShowForPwd(boolean isShowForPwd) {
		this.isShowForPwd = isShowForPwd;
	}

	public boolean isIsShowKefu() {
		return isShowKefu;
	}

	public void setIsShowKefu(boolean isShowKefu) {
		this.isShowKefu = isShowKefu;
	}

	public void setIsShowQuickRegister(boolean isShowQuickRegister) {
		this.isShowQuickRegister = isShowQuickRegister;
	}

	/**
	 * 获取sdk单例
	 */
	public static XSDK getInstance() {
		// Double-checked locking. The outer check skips the lock once the instance exists. The
		// inner check stops two threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (XSDK.class) {
				if (instance == null) {
					instance = new XSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化sdk
	 */
	public void init(Activity activity, InitInfo initInfo, SdkListener l) {
		currentActivity = activity;
		//保存游戏client信息
		AppCredentials.clientId = initInfo.clientId;
		// The same id and key are written to AppCredentials and to ClientInfoStore, so code that
		// reads either one sees the values from this call.
		AppCredentials.clientKey = initInfo.clientKey;
		//保存渠道id
		ChannelPrefs.saveChannel(activity,initInfo.channel);
		//保存游戏client信息
		ClientInfoStore.getInstance(activity).clientId = initInfo.clientId;
		ClientInfoStore.getInstance(activity).clientKey = initInfo.clientKey;
		//记录初始化事件
		getInstance().log(activity, XSDK.OPEN_APP, null);

		// The listener is optional. When present, it gets a success with a null result at once.
		// init has no failure callback, so an exception from the steps above reaches the caller
		// instead.
		if (null != l) {
			l.onSuccess(null);
		}
	}

	/**
	 * 显示退出弹窗界面
	 */
	public void showExitDialog(Activity activity, SdkListener l) {
		ExitDialog.show(activity, l);
	}

	/**
	 * 支付
	 */
	public void pay(Activity activity, ProductInfo order, SdkListener l) {
		PayLauncher.startPay(activity, order, l);
	}

	/**
	 * 发起登录
	 */
	public void login(Activity activity, SdkListener l) {
		//保存本次登录activity
		currentActivity = activity;
		//记录登录事件
		getInstance().log(activity, XSDK.OPEN_LOGIN, null);
		// OPEN_LOGIN is logged before the handoff, so the event is recorded whatever the login
		// outcome.
		LoginController.getInstance().login(activity, l);
	}

	/**
	 * 设置注册监听
	 */
	public void setRegisterListener(SdkListener l) {
		LoginController.getInstance().setRegisterListener(l);
	}

	/**
	 * 检测更新
	 */
	public void checkUpdate(Activity activity, SdkListener l) {
		UpdateManager.getInstance().checkUpdate(activity, l);
	}

	/**
	 * 用户切换
	 */
	public void switchUser(Activity activity, SdkListener l) {
		currentActivity = activity;
		// Logs the same OPEN_LOGIN action as login, so a user switch is counted as a login
		// attempt.
		getInstance().log(activity, XSDK.OPEN_LOGIN, null);
		LoginController.getInstance().switchUser(activity, l);
	}

	/**
	 * 退出
	 */
	public void logout(Activity activity, SdkListener l) {
		LoginController.getInstance().logout(l);
	}

	/**
	 * activity onResume时调用
	 */
	public void onResume(Activity activity) {
		Logger.logDebug("onResume");
		// Status codes sent to StatusReporter are 2 here, 3 in onStop and 4 in release.
		StatusReporter.setStatus(activity, 2);//上报resume状态
		LoginController.getInstance().onResume();
		PermissionGrant.onResume();//权限
		PayLauncher.resetSession();
	}

	/**
	 * activity onStart时调用
	 */
	public void onStart(Activity activity) {
		Logger.logDebug("onStart");
	}

	/**
	 * activity onRestart时调用
	 */
	public void onRestart(Activity activity) {
		Logger.logDebug("onRestart");
	}

	/**
	 * activity onPause时调用
	 */
	public void onPause(Activity activity) {
		Logger.logDebug("onPause");
	}

	/**
	 * activity onStop时调用
	 */
	public void onStop(Activity activity) {
		Logger.logDebug("onStop");
		StatusReporter.setStatus(activity, 3);//上报stop状态
		LoginController.getInstance().onStop();
	}

	/**
	 * activity销毁执行
	 */
	public void release(Activity activity) {
		// Only the status report is wrapped, so an exception from it is printed and swallowed and
		// does not reach the caller during destroy.
		try {
			StatusReporter.setStatus(activity, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * activity结果回调
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Logger.logDebug("onActivityResult");
		//将activity结果传入支付逻辑
		PayLauncher.dispatchResult(requestCode, resultCode, data);
	}

	/**
	 * 记录事件
	 */
	public void log(Activity activity, int action, Bundle bundle) {
		// init, login and switchUser call this with a null bundle.
		EventTracker.reportEvent(activity, action, bundle);
	}

	/**
	 * Action codes passed to log. init sends OPEN_APP, and login and switchUser send OPEN_LOGIN.
	 */
	public static final int OPEN_APP = 1;//app初始化事件
	public static final int OPEN_LOGIN = 2;//app点击登录事件
	public static final int SELECT_SERVER = 3;//选择或切换服务器
	public static final int CREATE_ROLE = 4;//创建角色事件
	public static final int LEVEL_UP = 5;//升级事件

	public static final String LOG_KEY_ROLEID = "roleId";
	public static final String LOG_KEY_ROLENAME = "roleName";
	public static final String LOG_KEY_LEVEL = "level";
	public static final String LOG_KEY_SERVERID = "serverId";


	public static final int UPDATE_NET_ERROR = -1;
	public static final int UPDATE_CHECK_VERSION_FAILURE = -2;
	public static final int UPDATE_NO_NEW_VERSION = -3;

	public Activity getActivity() {
		return currentActivity;
	}
}
