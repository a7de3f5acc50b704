/*
 * Receives the outcome of the update-info request made by UpdateManager.requestUpdateInfo. Either
 * way it clears manager.callback and stops if the request was cancelled; a successful body goes to
 * parseUpdateInfo.
 */
package com.rennonix.sdk.update;

import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.utils.NetUtils;

class UpdateCheckCallback extends BaseRequestCallback {
	
	final UpdateManager manager;
	
	UpdateCheckCallback(UpdateManager manager){
		super();
		this.manager = manager;
	}
	
	@Override
	public void onFailure(com.rennonix.xutils.exception.HttpException error, String msg) {
		logResponse("", error, msg);
		manager.callback = null;
		if (super.isCancelled()) {
			return;
		}

		// A positive code found in the failure message is reported to the listener as -1, anything
		// else as -2.
		if(NetUtils.getErrorCode(msg)>0){
			if (manager.listener == null) {
				return;
			}
			manager.listener.onFailure(-1, "");
		}else{
			if (manager.listener == null) {
				return;
			}
			manager.listener.onFailure(-2, "");
		}
	}

	@Override
	public void onSuccess(com.rennonix.xutils.http.ResponseInfo<String> responseInfo) {
		logResponse("", responseInfo);
		manager.callback = null;
		if (super.isCancelled()) {
			return;
		}
		manager.parseUpdateInfo(responseInfo.result);
	
	}

}
