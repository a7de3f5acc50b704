/*
 * Hosts one screen chosen by the key string in its intent. The payment key creates a PayActivity,
 * and any other or missing key finishes the activity at once. Lifecycle calls are forwarded after
 * the platform's own handling. onDestroy still runs after that early finish, so each forward
 * checks that a screen exists.
 */
package com.rennonix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rennonix.sdk.pay.PayActivity;

/**
 * The SDK's activity (declared in the manifest): hosts the BaseActivity named by the key it was
 * opened with.
 */
public class SdkActivity extends Activity {
    private BaseActivity screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The literal is compared against the extra, so a null extra is simply no match.
        if ("openPayActivity".equals(getIntent().getStringExtra(BaseActivity.KEY))) {
            screen = new PayActivity(this);
        }
        if (screen == null) {
            finish();
            return;
        }
        screen.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screen != null) {
            screen.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screen != null) {
            screen.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screen != null) {
            screen.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The screen handles back first; when it returns false, the activity closes normally.
        if (screen == null || !screen.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
