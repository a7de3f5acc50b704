package com.rennonix.sdk.update;

import com.rennonix.sdk.account.request.BaseRequestCallback;
import com.rennonix.sdk.utils.NetUtils;

class UpdateCheckCallback extends BaseRequestCallback {
	
	final UpdateManager manager;
	
	UpdateCheckCallback(UpdateManager manager){
		super();
		this.manager = manager;
	}
	
	@Override
	public void a(com.rennonix.xutils.b.b error, String e) {
		logError("", error, e);
		manager.callback = null;
		if (super.isCancelled()) {
			return;
		}

		if(NetUtils.getErrorCode(e)>0){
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
	public void a(com.rennonix.xutils.c.f responseInfo) {
		logResponse("", responseInfo);
		manager.callback = null;
		if (super.isCancelled()) {
			return;
		}
		String data = (String)responseInfo.a;
		manager.parseUpdateInfo(data);
	
	}

}
