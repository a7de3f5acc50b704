/*
 * Phone-number page. Back goes to onPhoneInputBack, and submit sends the trimmed number to
 * onPhoneSubmit. The agreement box is only exposed here and never read, so the listener has to
 * check it.
 */
package com.rennonix.sdk.account.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/**
 * 手机号输入页：返回、同意协议、获取验证码
 */
public class PhoneInputView extends FormView {
	public interface Listener {
		void onPhoneInputBack(PhoneInputView view);

		void onPhoneSubmit(PhoneInputView view, String phone);
	}

	public final Field phoneView;
	public final CheckBox agreementView;
	private final Listener listener;

	public PhoneInputView(Context context, Listener listener) {
		super(context, "login_phone");
		this.listener = listener;
		phoneView = field("phone_input");
		agreementView = (CheckBox) find("phone_agreement", false);
		find("phone_back", true);
		find("phone_submit", true);
	}

	@Override
	public void onClick(View v) {
		if (is(v, "phone_back")) {
			listener.onPhoneInputBack(this);
		} else {
			listener.onPhoneSubmit(this, phoneView.text());
		}
	}
}
