/*
 * Holds the application context given to init and turns a resource name and type into its id in
 * the app's own package; getIdentifier returns 0 for a name it does not find.
 */
package com.rennonix.sdk.ui;

import android.content.Context;

/**
 * 按名字查找资源 id，需先 init
 */
public class ResourceUtils {
	/**
	 * Package-private so that ResUtils can read assets through it.
	 */
	static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
	}

	public static int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getString(String name) {
		return getIdentifier(name, "string");
	}

	public static int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getDimenId(String name) {
		return getIdentifier(name, "dimen");
	}

	private static int getIdentifier(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
