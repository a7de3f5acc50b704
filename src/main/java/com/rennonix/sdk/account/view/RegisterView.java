/*
 * Phone registration page. Tapping send passes the phone number and the public smsNumber and
 * smsContent fields to the listener. Submit passes the phone, password and code. The listener is
 * left to update statusView and any of the public fields.
 */
package com.rennonix.sdk.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 手机验证码注册/登录页：手机号、验证码（可重新获取）、密码。
 * 设了短信号码和内容时，获取验证码改为由本机发短信
 */
public class RegisterView extends FormView {
	public interface Listener {
		void onRegisterSubmit(RegisterView view, String phone, String password, String smsCode);

		void onSendSmsClick(RegisterView view, String phone, String smsNumber, String smsContent, boolean sendSms);
	}

	public final Field phoneView;
	public final Field smsView;
	public final Field passwordView;
	public final TextView statusView;
	public String smsNumber;
	public String smsContent;
	private final Listener listener;

	public RegisterView(Context context, Listener listener) {
		super(context, "login_register");
		this.listener = listener;
		phoneView = field("reg_phone");
		smsView = field("reg_sms");
		passwordView = field("reg_password");
		statusView = (TextView) find("reg_status", false);
		find("reg_send", true);
		find("reg_submit", true);
	}

	@Override
	public void onClick(View v) {
		if (is(v, "reg_send")) {
			// Only smsNumber decides the flag: null or empty gives false, and any other number
			// gives true whatever smsContent holds.
			listener.onSendSmsClick(this, phoneView.text(), smsNumber, smsContent, !TextUtils.isEmpty(smsNumber));
		} else {
			// The listener's argument order is phone, password, code, which differs from the order
			// the fields are declared in.
			listener.onRegisterSubmit(this, phoneView.text(), passwordView.text(), smsView.text());
		}
	}
}
