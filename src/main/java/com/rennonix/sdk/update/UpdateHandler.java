/*
 * Applies download events to UpdateManager's dialog on the thread whose Looper this Handler was
 * created on, choosing the action by msg.what. Progress messages carry bytes done in arg1 and
 * total size in arg2, and speed is measured against the previous progress message kept in
 * lastProgress and lastTime. The other messages pick state 1 or 2 after a finished download, state
 * 5 with msg.obj as text, or mark the manager as downloading with state 3.
 */
package com.rennonix.sdk.update;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rennonix.sdk.utils.Logger;

class UpdateHandler extends Handler {
	
	final UpdateManager updateManager;
	
	UpdateHandler(UpdateManager updateManager){
		super();
		this.updateManager = updateManager;
	}
	/**
	 * 更新进度
	 */
	static final int MESSAGE_UPDATE_PROGRESS = 1;
	
	/** 下载完成，刷新状态 */
	static final int MESSAGE_STATUS_DOWNLOAD_SUCC = 2;

	/** 下载出错 */
	static final int MESSAGE_STATUS_ERROR = 3;
	
	/** 下载中 */
	static final int MESSAGE_STATUS_DOWNLOADING = 4;
	
	
	long lastBytes = 0L;
	long lastTime = 0L;
	int lastProgress = 0;
	
	/**
	 * 更新进度
	 */
	void handleProgress(Message msg) {
		int progress = msg.arg1;
		int size = msg.arg2;
		Logger.logInfo("check update", "handleMessage, " + progress + "/" + size);
		if (updateManager.dialog != null) {
			updateManager.updateProgress(progress, size);

			long current = System.currentTimeMillis();
			int speed = 0;
			if (lastProgress != progress && current != lastTime) {
				// Bytes per millisecond, e.g. 50,000 more bytes in 500 ms gives 100; integer
				// division turns anything under 1 into 0, which skips the estimate below.
				speed = (int) ((progress - lastProgress) / (current - lastTime));
				lastProgress = progress;
				lastTime = current;
			}
			if (lastTime == 0) {
				lastBytes = lastTime = current;
			}
			if (lastProgress == 0) {
				lastProgress = progress;
			}

			if (speed > 0) {
				// Bytes left divided by bytes per millisecond gives milliseconds, e.g. 1,000,000
				// bytes at 100 gives 10,000.
				int time = (size - progress) / speed;
				updateManager.dialog.speedText.setText(UpdateUtils.formatRemainingTime(time));
				updateManager.dialog.speedText.setVisibility(View.VISIBLE);
				updateManager.dialog.speedText.setTextColor(0xFF333333);
				updateManager.dialog.statusText.setVisibility(View.VISIBLE);
				// Multiplying by 1000 turns bytes per millisecond into bytes per second for
				// display.
				updateManager.dialog.statusText.setText("(" + UpdateUtils.formatSize(speed * 1000) + "");
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_UPDATE_PROGRESS:
			handleProgress(msg);
			break;
		case MESSAGE_STATUS_DOWNLOAD_SUCC:
			if (updateManager.apkInfo != null) {
				int state = updateManager.isApkDownloaded(updateManager.apkInfo) ? 1 : 2;
				updateManager.updateDialogState(updateManager.apkInfo, state);
			}
			break;
		case MESSAGE_STATUS_ERROR:
			updateManager.updateDialogStateWithMessage(updateManager.apkInfo, 5, (String) msg.obj);
			break;
		case MESSAGE_STATUS_DOWNLOADING:
			updateManager.state = UpdateManager.STATE_DOWNLOADING;
			updateManager.updateDialogState(updateManager.apkInfo, 3);
			break;
		default:
			break;
		}
	};
}
