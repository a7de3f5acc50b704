/*
 * Builds a dialog in code with one message line and a confirm button, and turns its two events
 * into abstract hooks: a click on the button calls onConfirm and any dismissal calls onDismiss.
 * Subclasses set the text later through setMessage.
 */
package com.rennonix.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennonix.sdk.ui.ResUtils;

/**
 * 一段消息加一个确定按钮的对话框：确定交给 onConfirm，关闭后调 onDismiss
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
	private final TextView messageView;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		// The window feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(ResUtils.dp(16), ResUtils.dp(16), ResUtils.dp(16), ResUtils.dp(8));
		messageView = new TextView(context);
		root.addView(messageView);
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(this);
		root.addView(confirm);
		setContentView(root);
		// The dialog listens to itself, so back, outside touch or dismiss() all reach the subclass
		// hook, while the button never closes the dialog on its own.
		setOnDismissListener(this);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	@Override
	public void onClick(View v) {
		onConfirm();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		onDismiss();
	}

	protected abstract void onConfirm();

	protected abstract void onDismiss();
}
