/*
 * Keeps a device identifier (sydid) in several files whose names are hashes of the stored device
 * ID and device key. It keeps two sets of three files. The plain names hold the value encrypted
 * with a caller-supplied key (saveEncoded, fetchSydid), and the same names reversed hold it
 * encrypted with "." (saveToAll, loadSydid). Non-blank values are wrapped in numberToken padding
 * on write and unwrapped on read. A read can rewrite every copy in its set from the first copy
 * that decrypts.
 */
package com.rennonix.sdk.account;

import android.content.Context;
import android.os.Environment;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.QueryStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public class SydidStore {
	private ClientInfoStore storage = null;
	private Context context = null;

	/**
	 * Lengths passed to numberToken for the leading and trailing padding; unwrapNoise cuts the
	 * same counts off each end.
	 */
	private static int saltHead = 7, saltTail = 7;

	SydidStore(Context context) {
		this.context = context;
		this.storage = ClientInfoStore.getInstance(context);
	}

	private boolean hasValue(String sydid) {
		return (sydid != null && sydid.length() > 0 && !sydid.equalsIgnoreCase("null"));
	}

	private boolean isBlankValue(String sydid) {
		return (sydid == null || sydid.trim().length() == 0 || sydid.equalsIgnoreCase("null"));
	}

	/**
	 * Blank input yields the text "null" rather than null. hasValue and isBlankValue both treat
	 * that text as blank, so callers test with them instead of against null.
	 */
	private String decodeValue(String value, String key) {
		if (!this.isBlankValue(value))return "" + QueryStringUtils.decrypt(value, key);
		return "" + null;
	}

	/**
	 * Reverses wrapWithNoise, assuming numberToken(n) returns n characters. With k = 3 and a
	 * 3-character payload, the stored text is 1 + 7 + 3 + 7 + 7 = 25 characters. The first
	 * character and the last 2*3+1 = 7 are dropped, leaving 17; then 7 are cut from each end,
	 * leaving the payload. Input shorter than 14 characters returns "".
	 */
	private String unwrapNoise(String sydid) {
		if (isBlankValue(sydid) || sydid.length() < (saltHead + saltTail)) {
			return "";
		}
		int k = sydid.charAt(0) - '0';
		sydid = sydid.substring(1, sydid.length() - (k * 2 + 1));
		sydid = sydid.substring(saltHead, sydid.length() - saltTail);
		return sydid;
	}

	private String encodeWith(String plain, String key) {
		return QueryStringUtils.encrypt(plain, key);
	}

	private String wrapWithNoise(String sydid) {
		sydid = QueryStringUtils.numberToken(saltHead) + sydid + QueryStringUtils.numberToken(saltTail);
		// k is 0 to 9 and is written as one leading digit, which tells the reader how many
		// trailing characters (2k+1) to drop.
		int k = new Random(System.currentTimeMillis()).nextInt(10);
		char head = (char) ('0' + k);
		sydid = head + sydid + QueryStringUtils.numberToken(k * 2 + 1);
		return sydid;
	}

	private String reverseFileName(String path) {
		// Only the last path segment is reversed, so "/data/files/ab12" becomes "/data/files/21ba"
		// in the same directory.
		int index = path.lastIndexOf("/") + 1;
		String last = path.substring(index);

		String reverse = new StringBuffer(last).reverse().toString();
		path = path.substring(0, index) + reverse;
		return path;
	}

	private String decodeSimple(String sydid) {
		if (isBlankValue(sydid))return null;
		return QueryStringUtils.decrypt(sydid, "");
	}

	private String readFile(String path) {
		File file = null;
		// A missing file or any read error gives "" and never null. Text is unwrapped only when it
		// has a value.
		if (new File(path).exists()) {
			try {
				file = new File(path);
				FileInputStream is = new FileInputStream(file);
				byte buffer[] = new byte[is.available()];
				is.read(buffer);
				is.close();
				String str = "";
				str += new String(buffer);
				if (hasValue(str)) {
					str = unwrapNoise(str);
				}
				path = str;
			} catch (Exception e) {
				path = "";
			}
		} else {
			path = "";
		}
		return path;
	}

	private void writeFile(String path, String text) {
		try {
			// Blank text is written without padding. Any failure, including a parent directory
			// that cannot be created, is silently ignored.
			if  (hasValue(text))text = wrapWithNoise(text);
			File file = new File(path);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			byte[] bytes = text.getBytes();
			fos.write(bytes);
			fos.close();
		} catch (Exception e) {
		}
	}

	protected String fetchSydid(String key) {
		return resolveSydid(key, true);
	}

	/**
	 * Returns null when all three copies are blank. The flag stays set only when copies 0 and 1
	 * are non-blank, copy 0 differs from copy 1, and copy 1 differs from copy 2; then copy 0 is
	 * decrypted and nothing is rewritten. Otherwise each copy is decrypted in order and the first
	 * non-blank result is used. With saveBack, that result is written back to all three paths, and
	 * if none decrypts the method returns "". For example, copies X, X, X clear the flag at the
	 * first step and trigger the rewrite.
	 */
	private String resolveSydid(String key, boolean saveBack) {
		String paths[] = getStoredPaths();
		String returnvalues[] = new String[paths.length];
		int nulls = 0;
		for (int i = 0; i < paths.length; i++) {
			if (isBlankValue(returnvalues[i] = readFile(paths[i])))nulls++;
		}
		int length = paths.length;
		if (nulls == length)return null;

		String sydid = null;
		boolean flag1 = true;
		for (int i = 0; i < returnvalues.length - 1; i++) {
			String f = returnvalues[i];
			if (isBlankValue(f) || f.equalsIgnoreCase(returnvalues[(i + 1)])) {
				flag1 = false;
				break;
			}
		}
		if (!flag1) {
			for (int k = 0; k < returnvalues.length; k++) {
				sydid = decodeValue(returnvalues[k], key);
				if (hasValue(sydid)) {
					break;
				}
			}
			if (isBlankValue(sydid))return "";
			if (saveBack) saveEncoded(sydid, key);
		} else {
			sydid = decodeValue(returnvalues[0], key);
		}
		Logger.logInfo("temp", "old get sydid: " + sydid);
		return sydid;
	}

	/**
	 * Deletes both sets of three files and the legacy file. Paths are recomputed from the current
	 * device ID and key, so files written under other values are left in place.
	 */
	public void clearFiles() {
		String paths[] = getStoredPaths();
		File file;
		for (int i = 0; i < paths.length; i++) {
			file = null;
			file = new File(paths[i]);
			if (file.exists()) {
				file.delete();
				file = null;
			}
		}
		paths = null;
		paths = getReversedPaths();
		for (int i = 0; i < paths.length; i++) {
			file = null;
			file = new File(paths[i]);
			if (file.exists()) {
				file.delete();
				file = null;
			}
		}

		file = new File(getLegacyPath());
		if (file.exists())file.delete();
	}

	void saveEncoded(String sydid, String key) {
		sydid = encodeWith(sydid, key);
		String paths[] = getStoredPaths();
		for (int i = 0; i < paths.length; i++) {
			writeFile(paths[i], sydid);
		}
	}

	/**
	 * The paths differ by base directory and by the suffix hashed with the ID and key. The app
	 * files directory uses no suffix or "1", the hidden SDK directory uses "0" or none, and the
	 * public Ringtones directory uses none. The hidden and public getters create their directories
	 * as a side effect.
	 */
	private String getSecondaryPath() {
		return context.getFilesDir().toString() + "/" + QueryStringUtils.hash(getBaseKey() + getDeviceKey() + "").substring(8);
	}

	private String getHiddenPath() {
		String dirtag = SdkConfig.getSdkTag();
		dirtag = "." + dirtag;
		String sydidfiledir = ClientInfoStore.getDataDir().getAbsolutePath() + "/" + dirtag + "/files/";
		File dir = new File(sydidfiledir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return sydidfiledir + QueryStringUtils.hash(getBaseKey() + getDeviceKey() + "0").substring(8);
	}

	private String getPublicPath() {
		String sydidfiledir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath() + "/files/";
		File dir = new File(sydidfiledir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return sydidfiledir + QueryStringUtils.hash(getBaseKey() + getDeviceKey() + "").substring(8);
	}

	private String getLegacyPath() {
		String dirtag = SdkConfig.getSdkTag();
		dirtag = "." + dirtag;
		String sydidfiledir = ClientInfoStore.getDataDir().getAbsolutePath() + "/" + dirtag + "/files/";
		File dir = new File(sydidfiledir);
		if (!dir.exists())dir.mkdirs();
		return sydidfiledir + QueryStringUtils.hash(getBaseKey() + getDeviceKey() + "").substring(8);
	}

	private String getPrimaryPath() {
		return context.getFilesDir().toString() + "/" + QueryStringUtils.hash(getBaseKey() + getDeviceKey() + "1").substring(8);
	}

	private String getBaseKey() {
		return storage.deviceId;
	}

	private String getDeviceKey() {
		return storage.deviceKey;
	}

	private String[] getStoredPaths() {
		return new String[]{getSecondaryPath(), getHiddenPath(), getPublicPath()};
	}

	private String[] getReversedPaths() {
		return new String[]{reverseFileName(getSecondaryPath()), reverseFileName(getHiddenPath()), reverseFileName(getPublicPath())};
	}

	/**
	 * Tries the reversed-name files in order. The first whose content decrypts to a value is
	 * written back to all three reversed files and returned; if none does, the method returns
	 * null.
	 */
	String loadSydid() {
		String[] paths = getReversedPaths();
		for (int i = 0; i < paths.length; i++) {

			String sydid = "";
			sydid += readFile(paths[i]);

			if (hasValue(sydid))sydid = QueryStringUtils.decrypt("" + sydid, ".");

			if (hasValue(sydid)) {
				saveToAll(sydid);
				return sydid;
			}
		}
		return null;
	}

	void saveToAll(String sydid) {

		sydid = QueryStringUtils.encrypt("" + sydid, ".");

		String paths[] = getReversedPaths();

		for (int i = 0; i < paths.length; i++) {
			writeFile(paths[i], sydid);
		}
	}

	/**
	 * Reads only the file hashed with "1" in the app files directory; a blank file gives "".
	 */
	protected String readLegacySydid() {
		String sydid = "";
		sydid = readFile(getPrimaryPath());
		if (hasValue(sydid))sydid = decodeSimple(sydid);
		else sydid = "";
		return sydid;
	}

}
