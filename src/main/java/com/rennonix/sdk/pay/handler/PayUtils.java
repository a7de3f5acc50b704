package com.rennonix.sdk.pay.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennonix.sdk.SdkConfig;

/**
 * Keeps the pay type last chosen, so the method page can put it first.
 */
public class PayUtils {
    private static final String KEY_CHANNEL_TYPE = "channel_type";

    public static int getChannelType(Context context) {
        return prefs(context).getInt(KEY_CHANNEL_TYPE, 0);
    }

    public static void saveChannelType(Context context, int channelType) {
        prefs(context).edit().putInt(KEY_CHANNEL_TYPE, channelType).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SdkConfig.spFileLastPayIcon, Context.MODE_PRIVATE);
    }
}
