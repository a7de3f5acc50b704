/*
 * Call outcome: success with a Bundle, failure with code and message, or cancel.
 */
package com.rennonix.sdk;

import android.os.Bundle;

/**
 * sdk结果回调，由游戏实现
 */
public interface SdkListener {
	void onSuccess(Bundle bundle);

	void onFailure(int code, String msg);

	void onCancel();
}
