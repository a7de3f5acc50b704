/*
 * Hashes the installed package file, passed as the first path, with MD5 on a background thread,
 * stores the hex text in Controller's apkSource, then asks UpdateManager for update info with that
 * hash.
 */
package com.rennonix.sdk.update;

import android.content.Context;
import android.os.AsyncTask;

import com.rennonix.sdk.core.Controller;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 后台算出已安装包的 md5，再请求版本信息
 */
class ApkSourceTask extends AsyncTask<String, Void, String> {
	final UpdateManager manager;
	final Context context;

	ApkSourceTask(UpdateManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	protected String doInBackground(String... paths) {
		// Any read error leaves the empty string, and the update request still goes out with it.
		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(paths[0]);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			in.close();
			// BigInteger drops leading zero bytes, so %032x pads back to 32 digits, e.g. a digest
			// starting 0x0a gives "0a...".
			md5 = String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Controller.getInstance(context).apkSource = md5;
		return md5;
	}

	@Override
	protected void onPostExecute(String md5) {
		manager.requestUpdateInfo(context, md5);
	}
}
