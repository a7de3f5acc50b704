/*
 * Login form built on FormView. Submit sends the current mode with the trimmed user name and
 * password to the listener, and the switch button toggles between login and register. The other
 * buttons each hand one action to the listener. In history mode the password input is hidden, and
 * the text watcher on the user field drops back to login mode as soon as the name changes.
 */
package com.rennonix.sdk.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.account.view.FormView;

import java.util.ArrayList;

/**
 * 账号面板：账号登录、账号注册、历史账号，以及手机登录、手机注册、一键注册、游客、忘记密码、客服入口。
 * 选了历史账号后凭保存的 token 登录，不用密码；改动用户名即回到账号登录
 */
public class AccountPanel extends FormView implements TextWatcher {
	/**
	 * setMode treats any value other than MODE_REG and MODE_HISTORY as login.
	 */
	public static final int MODE_LOGIN = 1;
	public static final int MODE_HISTORY = 3;
	public static final int MODE_REG = 4;

	public interface Listener {
		void onAccountSelected(AccountPanel panel, LoginParams params);

		ArrayList<LoginParams> getAccountHistory(AccountPanel panel);

		void onRandomRegister();

		void onModeChanged(AccountPanel panel);

		void onPhoneLogin(AccountPanel panel);

		void onRegisterClick(AccountPanel panel);

		void onSubmit(AccountPanel panel, int mode, String userName, String password);

		void onForgotPassword();

		void openCustomerService();
	}

	public final Field userField;
	public final Field passField;
	public final CheckBox agreementBox;
	private final TextView submitButton;
	private final TextView switchButton;
	private final Listener listener;
	private int mode;

	public AccountPanel(Context context, Listener listener) {
		super(context, "login_panel");
		this.listener = listener;
		userField = field("login_user");
		passField = field("login_pass");
		agreementBox = (CheckBox) find("login_agreement", false);
		submitButton = (TextView) find("login_submit", true);
		switchButton = (TextView) find("login_switch", true);
		// Each of these ids is wired to onClick; the lines below then hide the optional ones.
		for (String id : new String[] { "login_history", "login_phone", "login_phone_reg", "login_quick", "login_guest",
				"login_forgot", "login_kefu" }) {
			find(id, true);
		}
		// 游戏通过 XSDK 的开关决定显示哪些入口
		XSDK sdk = XSDK.getInstance();
		// The XSDK flags are read once here, so changing them later does not affect a panel that
		// already exists.
		find("login_guest", false).setVisibility(sdk.getIsShowTempLogin() ? View.VISIBLE : View.GONE);
		find("login_quick", false).setVisibility(sdk.getIsShowQuickRegister() ? View.VISIBLE : View.GONE);
		find("login_forgot", false).setVisibility(sdk.isIsShowForPwd() ? View.VISIBLE : View.GONE);
		find("login_kefu", false).setVisibility(sdk.isIsShowKefu() ? View.VISIBLE : View.GONE);
		setMode(MODE_LOGIN);
		// Only the user field is watched; editing the password never changes the mode.
		userField.input.addTextChangedListener(this);
	}

	public void setMode(int mode) {
		this.mode = mode;
		agreementBox.setVisibility(mode == MODE_REG ? View.VISIBLE : View.GONE);
		passField.input.setVisibility(mode == MODE_HISTORY ? View.GONE : View.VISIBLE);
		submitButton.setText(mode == MODE_REG ? "注册" : "登录");
		switchButton.setText(mode == MODE_REG ? "返回登录" : "注册账号");
	}

	@Override
	public void onClick(View v) {
		if (is(v, "login_submit")) {
			listener.onSubmit(this, mode, userField.text(), passField.text());
		} else if (is(v, "login_switch")) {
			// From history mode this goes to register, not back to login, because any mode other
			// than MODE_REG switches to MODE_REG.
			setMode(mode == MODE_REG ? MODE_LOGIN : MODE_REG);
		} else if (is(v, "login_history")) {
			showHistory();
		} else if (is(v, "login_phone")) {
			listener.onPhoneLogin(this);
		} else if (is(v, "login_phone_reg")) {
			listener.onRegisterClick(this);
		} else if (is(v, "login_quick")) {
			listener.onRandomRegister();
		} else if (is(v, "login_guest")) {
			listener.onModeChanged(this);
		} else if (is(v, "login_forgot")) {
			listener.onForgotPassword();
		} else {
			// Every other clickable view has a branch above, so only login_kefu reaches here.
			listener.openCustomerService();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mode == MODE_HISTORY) {
			setMode(MODE_LOGIN);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void showHistory() {
		final ArrayList<LoginParams> history = listener.getAccountHistory(this);
		// An empty history still opens a dialog, with no items.
		String[] names = new String[history.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = history.get(i).userName;
		}
		new AlertDialog.Builder(root.getContext()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginParams params = history.get(which);
				// The name is set before the mode changes. The resulting afterTextChanged then
				// sees login mode and does nothing. If setMode(MODE_HISTORY) ran first, that text
				// change would switch straight back to login.
				userField.input.setText(params.userName);
				// Clearing the password means a later submit in history mode sends an empty
				// password.
				passField.input.setText("");
				setMode(MODE_HISTORY);
				listener.onAccountSelected(AccountPanel.this, params);
			}
		}).show();
	}
}
