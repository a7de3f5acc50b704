/*
 * Base of the account pages. It inflates a layout looked up by name through ResourceUtils, with no
 * parent. Subclasses fetch controls by id name with find and field, and clickable controls send
 * clicks to the subclass's onClick, where is tells them apart by resolved id.
 */
package com.rennonix.sdk.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.rennonix.sdk.ui.ResourceUtils;

/**
 * 登录窗口里的一页：按名字加载布局、查找控件
 */
public abstract class FormView implements View.OnClickListener {
	public static class Field {
		public final EditText input;

		Field(EditText input) {
			this.input = input;
		}

		public String text() {
			// Trimmed, so "  abc " is read as "abc" and a blank input as "".
			return input.getText().toString().trim();
		}
	}

	protected final View root;

	protected FormView(Context context, String layout) {
		root = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(layout), null);
	}

	public View getView() {
		return root;
	}

	/** 按 id 名找控件，并把点击交给 onClick */
	protected View find(String id, boolean clickable) {
		// findViewById returns null for an id that is not in the layout. With clickable set, that
		// throws here; otherwise the caller receives null.
		View view = root.findViewById(ResourceUtils.getId(id));
		if (clickable) {
			view.setOnClickListener(this);
		}
		return view;
	}

	protected Field field(String id) {
		return new Field((EditText) find(id, false));
	}

	protected static boolean is(View view, String id) {
		return view.getId() == ResourceUtils.getId(id);
	}
}
