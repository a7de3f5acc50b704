/*
 * Drives the in-app update flow as a lazily created singleton. checkUpdate stores the Activity and
 * listener, reads the installed APK path and the packageHd meta-data and, when online, starts an
 * ApkSourceTask. requestUpdateInfo sends the version query whose reply reaches parseUpdateInfo
 * through UpdateCheckCallback, and that either reports a failure code to the listener or opens the
 * dialog. showUpdateDialog builds the UpdateViewHolder, picks state 1 or 2 from whether the APK
 * file exists and then asks the server for the file size with a HEAD request. Downloads go to a
 * temp file, and UpdateHandler and the listener classes report back through the shared context,
 * dialog, apkInfo and state fields.
 */
package com.rennonix.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.SdkListener;
import com.rennonix.sdk.account.base.BaseRequestCallback;
import com.rennonix.sdk.core.Controller;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.utils.ApiRequester;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.NetUtils;
import com.rennonix.sdk.utils.UiUtils;
import com.rennonix.xutils.HttpUtils;
import com.rennonix.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	// 更新状态值
	static int STATE_IDLE = 1;
	/**
	 * Values for the state field; startDownload and MESSAGE_STATUS_DOWNLOADING set
	 * STATE_DOWNLOADING, and cancelDownload drops back to STATE_CHECKING.
	 */
	static int STATE_CHECKING = 2;
	static int STATE_DOWNLOADING = 3;

	/**
	 * Latest parsed update info, stored by parseUpdateInfo even when it is null or invalid;
	 * UpdateHandler reads it for its status messages.
	 */
	ApkInfo apkInfo = null;

	// 下载进度更新Handler
	Handler handler = new UpdateHandler(this);

	/**
	 * The Activity passed to checkUpdate, used for dialogs, toasts, network checks and starting
	 * activities.
	 */
	Context context = null;
	SdkListener listener = null;

	/**
	 * sourceDir of the installed app, set in checkUpdate and passed to ApkInfo.parse and
	 * ApkSourceTask.
	 */
	String apkSourcePath = "";

	// 包标识
	private String packageHd = "";

	// 下载对象
	com.rennonix.xutils.http.HttpHandler downloadTask = null;

	// 更新状态
	int state = STATE_IDLE;

	// 网络请求对象
	BaseRequestCallback callback = null;

	// 获取apk大小的线程
	private CheckSizeTask sizeTask = null;
	private boolean checkInProgress = false;
	private ServiceConnection serviceConnection = null;
	private boolean permissionPending = false;
	private boolean sizeCheckPending = false;
	private Context activityContext = null;
	// 更新界面
	UpdateViewHolder dialog = null;

	// 自身实例
	private static UpdateManager instance;

	/**
	 * 获取自身实例
	 */
	public static UpdateManager getInstance() {
		// Not synchronized. The first call creates the instance and its UpdateHandler, whose
		// no-argument Handler constructor binds to the calling thread's Looper and throws on a
		// thread without one.
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	private UpdateManager() {

	}

	/**
	 * 更新下载进度
	 * 
	 * @param progress
	 * @param size
	 */
	void updateProgress(int progress, int size) {
		// The text reads done/total; the done part is left out at 0 bytes, and the whole text is
		// hidden when size is 0.
		if (dialog != null) {
			String progressStr = "";
			if (progress > 0) {
				progressStr = UpdateUtils.formatSize(progress);
			}
			if (size > 0) {
				progressStr += "/" + UpdateUtils.formatSize(size);
			}
			if (dialog != null && dialog.progressText != null) {
				if (size == 0) {
					dialog.progressText.setVisibility(View.GONE);
				} else {
					dialog.progressText.setVisibility(View.VISIBLE);
					dialog.progressText.setText(progressStr);
				}
			}
			// Worked in long so progress * 100 cannot overflow int on large files, e.g. 30,000,000
			// of 60,000,000 bytes gives 50; size 0 gives 0, and the result is clamped to 0..100.
			int percent = (int) (size != 0 ? (long) progress * 100L / size : 0);
			if (percent > 100) {
				percent = 100;
			}
			if (percent < 0) {
				percent = 0;
			}
			if (dialog != null) {
				dialog.setProgress(percent);
			}
		}
	}

	/**
	 * 请求升级请求
	 */
	void requestUpdateInfo(Context context, String apkMd5) {

		// 升级信息路径
		String path = SdkConfig.versionInfoPath;
		// ApiRequester receives both the primary URL and a backup one built on SdkConfig.apiUrl.
		String url = SdkConfig.apiHttpUrl + path;
		String backupUrl = SdkConfig.apiUrl + path; 
		// request params
		com.rennonix.xutils.http.RequestParams params = new com.rennonix.xutils.http.RequestParams();// 创建RequestParams对象
		// 添加请求参数
		params.addQueryStringParameter("packageHd", packageHd);
		params.addQueryStringParameter("packageMd5", apkMd5);

		// 添加其他基础的参数
		Controller controller = Controller.getInstance(context);
		ClientInfoStore.getInstance(context).putCommonParams(params);
		// 添加游戏管理包名
		params.addQueryStringParameter("pkg_name", NetUtils.getPackageName(controller.sdkContext));

		// 网络请求回调处理
		if (callback != null) {
			callback.cancel();
		}
		callback = new UpdateCheckCallback(this);
		ApiRequester client = new ApiRequester();
		// 调用get请求
		client.requestWithUrls(context, url, backupUrl, HttpRequest.HttpMethod.GET, params, callback);
	}

	/**
	 * 删除apk文件和临时文件
	 */
	void deleteApkFiles(ApkInfo apkInfo, UpdateViewHolder dialog) {
		// 取消下载动作
		cancelDownload();

		// The download is cancelled first so nothing keeps writing to the temp file; removing both
		// files means the next download starts from zero.
		File apkFile = new File(UpdateUtils.getApkFilePath(apkInfo));
		if (apkFile.exists()) {
			apkFile.delete();
		}

		File tempFile = new File(UpdateUtils.getTempFilePath(apkInfo));
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	/**
	 * 解析下载数据
	 * 
	 * @param data
	 *            返回数据
	 */
	void parseUpdateInfo(String data) {
		// Null or empty data and null or invalid parsed info report -2, valid info with no newer
		// version reports -3, and only a newer version opens the dialog.
		if (TextUtils.isEmpty(data)) {
			Log.d("check update", "update: get data null");

			if (listener != null) {
				listener.onFailure(-2, "");
			}
			return;
		}
		// 解析结果
		ApkInfo info = ApkInfo.parse(data, apkSourcePath, Controller.getInstance(context).apkSource);
		this.apkInfo = info;
		if ((info == null) || (!info.isValid())) {
			// wrong data
			if (listener != null) {
				listener.onFailure(-2, "");
			}
		} else {
			if (info.hasNewVersion(context)) {
				showUpdateDialog(info);
			} else {
				if (listener != null) {
					listener.onFailure(-3, "");
				}
			}
		}
	}

	/**
	 * 检查是否已经下载完毕
	 * 
	 * @param info
	 * @return
	 */
	boolean isApkDownloaded(ApkInfo info) {
		// 判断文件是否已经存在
		String filePath = UpdateUtils.getApkFilePath(info);
		// Only existence is checked here; ApkInstallClickListener compares the file length with
		// fileSize before installing.
		File apkFile = new File(filePath);
		return apkFile.exists();
	}

	/**
	 * 刷新弹出框状态
	 * 
	 * @param state
	 * @param apkInfo
	 */
	void updateDialogState(ApkInfo apkInfo, int state) {
		// 下载状态修改
		if (dialog != null) {
			// Only this wrapper checks for a null dialog; updateDialogStateWithMessage expects
			// dialog to be set.
			updateDialogStateWithMessage(apkInfo, state, "");
		}
	}

	/**
	 * 刷新弹出框状态
	 * 
	 * @param state
	 * @param apkInfo
	 */
	void updateDialogStateWithMessage(ApkInfo apkInfo, int state, String message) {
		// 下载状态修改
		dialog.statusText.setTextColor(Color.BLACK);
		// Each state binds its own listener to actionButton: ApkInstallClickListener for 1,
		// RetryClickListener for 2, ResumeDownloadListener for 3 and ErrorRetryListener for 5. Any
		// other value only resets the status color to black.
		switch (state) {
		case 1: {// 已下载完成
			dialog.setProgress(100);
			dialog.progressText.setText("已下载完成，请点击安装");
			dialog.setMode(1);

			dialog.extraView.setVisibility(View.GONE);
			dialog.hintView.setVisibility(View.GONE);
			dialog.actionButton.setText("");
			dialog.statusText.setText("");
			dialog.speedText.setText("");

			dialog.actionButton.setOnClickListener(new ApkInstallClickListener(this, apkInfo));
		}
			break;
		case 2: {// 未下载完成
			dialog.progressText.setText("");
			dialog.setMode(1);

			dialog.actionButton.setText("");
			dialog.actionButton.setOnClickListener(new RetryClickListener(this, apkInfo));
			// A leftover temp file is a partial download, shown as progress when the total is
			// known, e.g. 3,000,000 of 12,000,000 bytes shows 25%.
			File file = new File(UpdateUtils.getTempFilePath(apkInfo));
			// 如果临时文件存在，取相应的进度值
			if (file.exists()) {
				dialog.actionButton.setText("");
				if (apkInfo.fileSize > 0) {
					updateProgress((int) file.length(), apkInfo.fileSize);
					dialog.statusText.setText("");
					dialog.speedText.setText("");
				}
			}
		}
			break;
		case 3: {// 下载中
			dialog.setMode(1);
			dialog.actionButton.setText("");
			dialog.actionButton.setOnClickListener(new ResumeDownloadListener(this, apkInfo));
		}
			break;
		case 5: {// 出错
			// 状态条显示
			dialog.setMode(1);
			dialog.actionButton.setText("");
			dialog.statusText.setTextColor(0xFFFF1111);
			String errorText = "";
			// The offline text is picked when no network type is found (-1) or the message carries
			// a positive error code, the same test UpdateCheckCallback uses.
			if (NetUtils.getNetworkType(context) == -1
					|| NetUtils.getErrorCode(message) > 0) {
				errorText = "(网络已断开，请检查后重试)";
			} else {
				errorText = "(更新出错，请重试)";
			}
			dialog.statusText.setText(errorText);
			dialog.statusText.setVisibility(View.VISIBLE);
			dialog.speedText.setText("");
			dialog.actionButton.setOnClickListener(new ErrorRetryListener(this, apkInfo));
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 取消下载
	 */
	final void cancelDownload() {
		// Only a running task is cancelled and cleared and state reset to STATE_CHECKING; with no
		// task, state stays unchanged.
		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask = null;
			state = STATE_CHECKING;
		}
	}

	/**
	 * 启动大小检查
	 * @param info
	 */
	final void startSizeCheck(ApkInfo info) {
		// Any previous size check is cancelled first so only the newest task's result reaches the
		// dialog.
		cancelSizeCheck();
		sizeTask = new CheckSizeTask(info);
		sizeTask.execute();
	}

	/**
	 * 用于检查apk的大小,需要使用线程
	 */
	private class CheckSizeTask extends AsyncTask<String, Void, Integer> {
		ApkInfo apkInfo = null;
		boolean cancelled = false;

		CheckSizeTask(ApkInfo apk) {
			apkInfo = apk;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// A failed request leaves size at 0, and getContentLength returns -1 when the server
			// sends no length; onPostExecute acts only on a positive result.
			int size = 0;
			HttpURLConnection connection = null;
			try {
				URL url = new URL("" + apkInfo.downloadUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("HEAD");
				connection.setRequestProperty("Connection", "close");
				// 读取超时6秒，连接超时10秒
				connection.setReadTimeout(6 * 1000);
				connection.setConnectTimeout(10 * 1000);
				size = connection.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					try {
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return size;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread; sizeTask is cleared first, and the cancelled flag set by
			// cancelSizeCheck stops a replaced task from touching the dialog.
			sizeTask = null;
			if (!this.cancelled) {
				if (result > 0) {
					// The server's size replaces fileSize and becomes the length both this check
					// and ApkInstallClickListener compare against.
					apkInfo.fileSize = result;
					File file = new File(UpdateUtils.getTempFilePath(apkInfo));
					if (file.exists()) {
						if (apkInfo.fileSize > 0) {
							updateProgress((int) file.length(), apkInfo.fileSize);
						}
						// A temp file already at full length is renamed to the APK path, and
						// MESSAGE_STATUS_DOWNLOAD_SUCC is handled directly in this call, giving
						// state 1 if the rename worked and 2 if not.
						if (file.length() == apkInfo.fileSize) {
							// 文件存在，且已经下载完毕
							File apkFile = new File(UpdateUtils.getApkFilePath(apkInfo));
							file.renameTo(apkFile);

							Message msg = handler.obtainMessage();
							msg.what = UpdateHandler.MESSAGE_STATUS_DOWNLOAD_SUCC;
							handler.handleMessage(msg);
						}
					} else {
						// Without a temp file only the total size is shown.
						if (dialog != null) {
							if (dialog.progressText == null)
								return;
							dialog.progressText.setVisibility(View.VISIBLE);
							dialog.progressText.setText(UpdateUtils.formatSize(apkInfo.fileSize));
						}
					}
				}
			}
		}
	}

	/**
	 * 绑定监听事件
	 * 
	 * @param info
	 * @param viewHolder
	 */
	private void bindDialogListeners(ApkInfo info, UpdateViewHolder viewHolder) {
		// One ViewClickListener serves both click and long click, so the two share its click
		// count.
		ViewClickListener listener = new ViewClickListener(info);
		viewHolder.clickableView.setOnClickListener(listener);
		viewHolder.clickableView.setOnLongClickListener(listener);
	}

	private void checkPermissionAndUpdate() {
		ApkSourceTask task = new ApkSourceTask(this, context);
		task.execute(apkSourcePath);
	}

	/**
	 * 检查网络类型后开始下载
	 */
	final void checkNetworkAndDownload(ApkInfo apkInfo) {
		int netType = NetUtils.getNetworkType(context);
		// Types 2, 4 and 8 go through NetworkConfirmDialog before downloading; -1 shows a toast
		// and error state 5 and stops; any other type downloads at once.
		if (netType != 2 && netType != 4 && netType != 8) {
			if (netType == -1) {
				UiUtils.showShortToast(context, "网络已断开，请检查后重试");
				updateDialogState(apkInfo, 5);
				return;
			}
			startDownload(apkInfo);
			return;
		}
		// 移动网络下先确认
		UpdateDialog confirmDialog = new NetworkConfirmDialog(this, context, apkInfo);
		confirmDialog.setContent("",
				"" + NetUtils.getNetworkTypeName(context)
				+ "",
				"", "");
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}

	/**
	 * 取消apk大小检查
	 */
	private void cancelSizeCheck() {
		if (sizeTask != null) {
			// onPostExecute checks this flag before touching the dialog, in addition to the
			// AsyncTask cancel.
			sizeTask.cancelled = true;
			sizeTask.cancel(true);
			sizeTask = null;
		}
	}

	/**
	 * 暂停下载并显示确认框
	 */
	final void showCancelConfirmDialog(ApkInfo apkInfo) {
		// The state is read before cancelDownload can reset it to STATE_CHECKING, so
		// CancelConfirmDialog gets the state the download was in.
		int currentState = this.state;
		cancelDownload();
		boolean downloaded = isApkDownloaded(apkInfo);
		UpdateDialog confirmDialog = new CancelConfirmDialog(this, context, downloaded, apkInfo, currentState);
		String message = "";
		String confirmText = "";
		if (downloaded) {
			message = "";
			confirmText = "";
		}
		confirmDialog.setContent("", message, confirmText, "");
		confirmDialog.show();
	}

	/**
	 * 关闭更新对话框
	 */
	final void dismissDialog() {
		// Clearing dialog makes updateDialogState and handleProgress skip UI work for later
		// messages.
		if (dialog != null) {
			dialog.getDialog().dismiss();
			dialog = null;
		}
	}

	/**
	 * 首次检查更新版本
	 */
	public void checkUpdate(Context ctx, SdkListener sdkListener) {
		// A null context, a non-Activity context or a null listener is rejected with
		// IllegalArgumentException; the dialogs need an Activity context.
		if (ctx == null) {
			throw new IllegalArgumentException("update, 传入的context 不能为空");
		}

		if (!(ctx instanceof Activity)) {
			throw new IllegalArgumentException("update, 传入的context必须是Activity, 请传入xxActivity.this");
		}

		if (sdkListener == null) {
			throw new IllegalArgumentException("update, 传入的SdkListener listener 不能为空");
		}

		this.context = ctx;
		this.listener = sdkListener;

		try {
			PackageManager pm = context.getPackageManager();
			this.apkSourcePath = pm.getApplicationInfo(this.context.getPackageName(), 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup is only printed, and apkSourcePath keeps its previous value.
			e.printStackTrace();
		}

		// 获取包标识packageHd
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// packageHd becomes null when the meta-data or key is absent, and the "packageHd_"
			// prefix is removed, e.g. "packageHd_abc" becomes "abc".
			packageHd = appInfo.metaData == null ? null : appInfo.metaData.getString(SdkConfig.packageHdKey);
			if (packageHd != null) {
				packageHd = packageHd.replace("packageHd_", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 判断网络情况
		if (!NetUtils.isNetworkAvailable(context)) {
			// 网络未连接
			if (listener != null) {
				listener.onFailure(-1, "");
			}
			// With no network the listener gets -1 and no request is made.
			return;
		}
		checkPermissionAndUpdate();
	}


	/**
	 * 显示更新对话框
	 *
	 * @param info 更新信息
	 */
	private void showUpdateDialog(ApkInfo info) {
		// 关闭正在显示的更新对话框
		dismissDialog();

		// The previous dialog is closed even when info is null, which reports -2.
		if (info == null) {
			if (listener != null) {
				listener.onFailure(-2, "");
			}
			return;
		}
		dialog = new UpdateViewHolder(context, new DialogDismissListener(this, info));

		// 升级内容
		dialog.descText.setText(info.content);

		// 监听事件
		bindDialogListeners(info, dialog);
		dialog.actionButton.setOnLongClickListener(new LongClickListener(info));

		// 版本号显示
		if (!TextUtils.isEmpty(info.versionName)) {
			dialog.titleText.setText("" + info.versionName);
		}

		// 状态条隐藏
		dialog.statusText.setVisibility(View.INVISIBLE);
		dialog.speedText.setVisibility(View.INVISIBLE);
		// 判断下载状态
		dialog.setProgress(0);
		// Starts in state 1 if the APK file exists, else 2; the size check started below may then
		// fill in progress or promote a complete temp file.
		updateDialogState(info, isApkDownloaded(info) ? 1 : 2);
		dialog.cancelButton.setOnClickListener(new CancelClickListener(this, info));
		// 显示升级界面
		dialog.getDialog().show();

		// 获取apk大小
		startSizeCheck(info);
	}

	/**
	 * 开始下载
	 */
	final void startDownload(ApkInfo apkInfo) {
		Logger.logInfo("check update", "startDownload, " + apkInfo.downloadUrl + ", " + apkInfo.md5);
		// 取消老的下载任务
		if (downloadTask != null) {
			downloadTask.cancel();
		}

		// The temp file is the download target with resume on, so a partial temp file is continued
		// rather than restarted.
		state = STATE_DOWNLOADING;
		String tempFilePath = UpdateUtils.getTempFilePath(apkInfo);
		HttpUtils client = new HttpUtils();
		client.configDefaultHttpCacheExpiry(1L);
		// 增加下载回调
		DownloadCallback callback = new DownloadCallback(this, apkInfo);
		downloadTask = client.download(apkInfo.downloadUrl, // 下载url
				tempFilePath, // 下载的文件名
				true, // 是否断点续传
				false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				callback);

	}

	/**
	 * 长按清除已下载的更新
	 */
	class LongClickListener implements View.OnLongClickListener {
		ApkInfo apkInfo;

		LongClickListener(ApkInfo info) {
			apkInfo = info;
		}

		@Override
		public boolean onLongClick(View view) {
			// The clear is only done after confirmation; returning true consumes the long press.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("");
			builder.setMessage("您确定要清除已下载的更新吗？");
			builder.setPositiveButton("", new ClearConfirmListener(this));
			builder.setNegativeButton("", new ClearCancelListener(this));
			builder.show();
			return true;
		}
	}

	/**
	 * 双击用浏览器打开下载链接，长按复制下载链接
	 */
	private class ViewClickListener implements View.OnClickListener, View.OnLongClickListener {
		int clickCount = 0;
		long lastClickTime = 0L;
		ApkInfo apkInfo;

		ViewClickListener(ApkInfo info) {
			apkInfo = info;
		}

		String getDownloadUrl() {
			return "" + apkInfo.downloadUrl;
		}

		@Override
		public void onClick(View view) {
			clickCount++;
			// Two clicks within 250 ms open the download URL through ACTION_VIEW; failures such as
			// no matching activity are only printed.
			if (System.currentTimeMillis() - lastClickTime < 250L) {
				try {
					Uri uri = Uri.parse(getDownloadUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
					Toast.makeText(context, "用其他方式更新", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Set after every click, so the gap is measured from the previous click whether or not
			// it opened the link.
			lastClickTime = System.currentTimeMillis();
		}

		@Override
		public boolean onLongClick(View view) {
			// Exactly five clicks since the last long press take the first branch, any other count
			// copies the download URL, and the count resets either way.
			if (clickCount == 5) {
				String info = apkInfo.versionName + "\n";
				String infoWithForce = info + "force: " + apkInfo.forceUpdate + "\n";
				String fullInfo = infoWithForce + apkInfo.downloadUrl;
			} else {
				((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(getDownloadUrl());
				Toast.makeText(context, "已复制下载链接", Toast.LENGTH_SHORT).show();
			}
			clickCount = 0;
			return true;
		}
	}

}
