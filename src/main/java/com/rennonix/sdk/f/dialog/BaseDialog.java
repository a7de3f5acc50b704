package com.rennonix.sdk.f.dialog;

import android.content.Context;

/**
 * A loading page: the back key leaves it, and popPersistent removes it.
 */
public abstract class BaseDialog extends PayPage {
    public BaseDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
    }

    public void onDismiss() {
    }

    @Override
    public void destroy() {
        onDismiss();
    }
}
