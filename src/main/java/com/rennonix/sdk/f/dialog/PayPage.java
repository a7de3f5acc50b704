package com.rennonix.sdk.f.dialog;

import android.content.Context;
import android.view.View;

import com.rennonix.sdk.pay.PayHost;

/**
 * One page of the pay stack. The stack attaches it when pushed and pauses, resumes and destroys it
 * as pages come and go.
 */
public abstract class PayPage {
    protected Context context;
    protected PayHost host;

    public PayPage(Context context) {
        this.context = context;
    }

    public abstract View getView();

    public void attach(PayHost host) {
        this.host = host;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
