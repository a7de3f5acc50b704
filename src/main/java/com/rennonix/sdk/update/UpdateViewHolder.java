/*
 * Inflates the update_dialog layout by resource name, looks up its views and puts them into a
 * plain non-cancelable Dialog whose dismissal goes to the given DialogDismissListener.
 * UpdateManager fills the exposed views directly; the progress container and bar stay private and
 * change only through setMode and setProgress.
 */
package com.rennonix.sdk.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennonix.sdk.ui.ResourceUtils;

/**
 * 更新对话框（布局 update_dialog）与 UpdateManager 设置的各个 View
 */
class UpdateViewHolder {
	private final Dialog dialog;
	private final View root;
	private final View progressView;
	private final ProgressBar progressBar;

	final View clickableView;
	final TextView titleText;
	final TextView descText;
	final View hintView;
	final TextView progressText;
	final View extraView;
	final TextView statusText;
	final TextView speedText;
	final Button actionButton;
	final Button cancelButton;

	UpdateViewHolder(Context context, DialogDismissListener dismissListener) {
		// ResourceUtils is initialised with this context before the layout and ids are looked up
		// by name below.
		ResourceUtils.init(context);
		root = LayoutInflater.from(context).inflate(ResourceUtils.getLayout("update_dialog"), null);
		clickableView = find("update_header");
		titleText = find("update_title");
		descText = find("update_desc");
		hintView = find("update_hint");
		progressView = find("update_progress_layout");
		progressBar = find("update_progress");
		progressText = find("update_progress_text");
		extraView = find("update_extra");
		statusText = find("update_status");
		speedText = find("update_speed");
		actionButton = find("update_action");
		cancelButton = find("update_cancel");

		dialog = new Dialog(context);
		// The feature request must come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// Back and outside touch cannot close it, so it closes only through dismiss(), which still
		// reaches the dismiss listener.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(dismissListener);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(String name) {
		return (T) root.findViewById(ResourceUtils.getId(name));
	}

	Dialog getDialog() {
		return dialog;
	}

	void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/** 1: 显示进度区 */
	void setMode(int mode) {
		// Any mode other than 1 hides the progress area, and GONE frees its space.
		progressView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
	}
}
