/*
 * Detects a debug marker file in the root of external storage and, when it is present, shows
 * on-screen toasts with purchase details. init runs the check once and caches the result in a
 * static flag. toastPurChaseDebugInfo and isTestMode only read that flag, so both stay off until
 * init has been called with an Activity that holds the read-storage permission.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.support.v4.app.ActivityCompat;

import java.io.File;

class DebugUtils {

    private final static String FN_GDT_DEBUG_FILE = "fntest.txt";
    private static final String TOAST_TAG = "今日头条";
    /**
     * Built once, when the class loads, from the external storage root plus the marker file name.
     */
    private static String FN_GDT_DEBUG_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + FN_GDT_DEBUG_FILE;
    /**
     * Written only by the check below, and a later check without permission resets it to false.
     */
    private static boolean isDebugFileExit = false;

    static void init(Activity activity) {
        isDebugFileExit(activity);
    }

    static void toastPurChaseDebugInfo(final Activity activity, final int count, final String productName, final String productId) {

        // The toast is posted through runOnUiThread so that it shows on the UI thread; the int
        // count is what the message labels as the price.
        if (activity != null && isDebugFileExit) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = "productName:" + productName + ",price:" + count + ",producetId:" + productId;
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    static boolean isTestMode() {
        return isDebugFileExit;
    }

    private static boolean isDebugFileExit(final Activity activity) {
        // With a null activity, or without the permission, the file is not probed and the flag is
        // cleared.
        if (activity != null && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File debugFile = new File(FN_GDT_DEBUG_FILE_PATH);
            isDebugFileExit = debugFile.exists();

            if (isDebugFileExit) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(activity, "存在今日头条调试文件...", Toast.LENGTH_LONG).show();

                    }
                });
            }
        } else {

            com.lanvelor.fnsdk.core.LogUtil.i("没有读取sd卡权限...");
            isDebugFileExit = false;
        }
        return isDebugFileExit;
    }
}
