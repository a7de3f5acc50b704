package com.rennonix.sdk.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * dp 换算、assets 里的图片和网页对话框内容区大小；图片经 ResourceUtils.init 给的 context 读取
 */
public class ResUtils {
	/**
	 * Whole-screen metrics from the system resources, read once when the class loads, so
	 * contentWidth and contentHeight are fixed from then on.
	 */
	private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	public static int contentWidth = metrics.widthPixels * 9 / 10;
	public static int contentHeight = metrics.heightPixels * 9 / 10;

	public static int dp(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
		return (int) (dp * metrics.density + 0.5f);
	}

	/** assets 下名为 name 的图片，读不到时为 null */
	public static Drawable drawable(String name) {
		try {
			// Before ResourceUtils.init the context is null; the resulting exception is caught and
			// null is returned.
			InputStream in = ResourceUtils.context.getAssets().open(name);
			try {
				return Drawable.createFromStream(in, name);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
