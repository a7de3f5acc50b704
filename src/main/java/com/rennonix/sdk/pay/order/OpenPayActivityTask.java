/*
 * Runnable that opens the given intent from the given activity through BaseActivity.openActivity,
 * tagged "openPayActivity"; PayDispatcherImpl posts it with a delay on the activity's decor view.
 */
package com.rennonix.sdk.pay.order;

import android.app.Activity;
import android.content.Intent;

import com.rennonix.sdk.activity.BaseActivity;

class OpenPayActivityTask implements Runnable {

    final PayDispatcherImpl owner;
    final Activity activity;
    final Intent intent;

    OpenPayActivityTask(PayDispatcherImpl owner, Activity activity,
            Intent intent) {
        this.owner = owner;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        BaseActivity.openActivity(activity, intent, "openPayActivity");
    }
}
