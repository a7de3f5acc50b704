package com.rennonix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A screen of the SDK, hosted by SdkActivity: openActivity starts that activity with a key, and
 * the activity creates the screen for the key and hands it its lifecycle and back key.
 */
public class BaseActivity {
    static final String KEY = "sdk_activity_key";
    private Activity activity;

    public BaseActivity(Activity activity) {
        this.activity = activity;
    }

    public static void openActivity(Activity activity, Intent intent, String key) {
        intent.setClass(activity, SdkActivity.class);
        intent.putExtra(KEY, key);
        activity.startActivity(intent);
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    // True when the screen has handled the back key.
    public boolean onBackPressed() {
        return false;
    }
}
