/*
 * Drives UpdateManager end to end against a local GameServer with update routes. setUp resets the
 * singleton, makes the installed package version 1 with a packageHd meta-data entry, and serves a
 * generated 100 KB file as version 2. Each test calls checkUpdate and then pumps the Robolectric
 * main looper through runUntil until a dialog, a finished download or a listener result appears.
 * The tests then assert on dialog text, the saved bytes, the install intent and the codes that
 * reach the listener, which appends each callback to results as a string.
 */
package com.rennonix.sdk.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.SdkListener;
import com.rennonix.server.GameServer;
import com.rennonix.server.UpdateApi;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private Activity activity;
	private GameServer server;
	private byte[] apk;
	private final List<String> results = new ArrayList<>();
	/**
	 * Each callback becomes one entry in results, such as "failure -3" for onFailure(-3, ...), so
	 * check() can join the entries and compare the whole sequence.
	 */
	private final SdkListener listener = new SdkListener() {
		public void onSuccess(Bundle bundle) {
			results.add("success");
		}

		public void onFailure(int code, String msg) {
			results.add("failure " + code);
		}

		public void onCancel() {
			results.add("cancel");
		}
	};
	private UpdateManager manager;

	@Before
	public void setUp() throws Exception {
		Field instance = UpdateManager.class.getDeclaredField("instance"); // one update session per test
		instance.setAccessible(true);
		instance.set(null, null);
		// After the reset, getInstance builds a fresh manager, so no dialog or apkInfo from an
		// earlier test carries over.
		manager = UpdateManager.getInstance();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This edits Robolectric's package record in place, so the code under test sees installed
		// versionCode 1 against the served 2.
		PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		installed.versionCode = 1;
		installed.applicationInfo.metaData = new Bundle();
		installed.applicationInfo.metaData.putString(SdkConfig.packageHdKey, "packageHd_7");
		// The server is started for every test and stopped in tearDown.
		server = UpdateApi.install(new GameServer("cid", "ckey")).start().pointSdkAt();
		// 100 * 1024 = 102400 bytes, which the dialog shows as 100.0KB; the bytes vary with
		// position, so a chunk written at the wrong offset changes the file comparison.
		apk = new byte[100 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + i / 251);
		}
		File file = File.createTempFile("update", ".apk");
		file.deleteOnExit();
		Files.write(file.toPath(), apk);
		UpdateApi.version.file = file;
		UpdateApi.version.versionCode = 2;
		UpdateApi.version.versionName = "1.1";
		UpdateApi.version.md5 = "0123456789abcdef0123456789abcdef";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper's tasks one at a time until done, calling each after every task. */
	private void runUntil(BooleanSupplier done, Runnable each) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The deadline is 10 s. While the looper has nothing queued the thread sleeps 5 ms so work
		// posted from other threads can arrive; otherwise exactly one task runs and each is
		// called, letting a test sample state between tasks.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
				each.run();
			}
		}
	}

	private void runUntil(BooleanSupplier done) throws InterruptedException {
		runUntil(done, () -> { });
	}

	/** The update dialog is up and the size check has its answer. */
	private void showDialog() throws InterruptedException {
		manager.checkUpdate(activity, listener);
		runUntil(() -> manager.dialog != null && manager.apkInfo.fileSize > 0);
		assertTrue(manager.dialog.getDialog().isShowing());
	}

	private File apkFile() {
		return new File(UpdateUtils.getApkFilePath(manager.apkInfo));
	}

	@Test
	public void newVersionDownloadsWithProgressAndInstalls() throws Exception {
		showDialog();
		// The server's versionName appears as the title, and 102400 bytes is formatted as 102400 /
		// 1024 = 100.0KB.
		assertEquals("1.1", manager.dialog.titleText.getText().toString());
		assertEquals("100.0KB", manager.dialog.progressText.getText().toString());
		List<String> progress = new ArrayList<>();
		manager.dialog.actionButton.performClick();
		// The progress text is sampled after every looper task until it shows the finished
		// message. At least one sample must be a partial "x/100.0KB" line, which proves progress
		// was shown before completion.
		runUntil(() -> manager.dialog.progressText.getText().toString().startsWith("已下载完成"),
				() -> progress.add(manager.dialog.progressText.getText().toString()));
		assertTrue(progress.toString(), progress.stream().anyMatch(p -> p.endsWith("/100.0KB") && !p.startsWith("100.0KB")));
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
		assertEquals("已下载完成，请点击安装", manager.dialog.progressText.getText().toString());

		// A second click on the same button installs: the started intent views the file through a
		// content URI and grants read permission on it.
		manager.dialog.actionButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("content://com.rennonix.sdk.rennonix.update/" + apkFile().getName(), intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void resumedDownloadContinuesFromTempFile() throws Exception {
		showDialog();
		// A 40000-byte file of 0x7f is written as if an earlier download had stopped there. The
		// finished file must keep those bytes at 0..39999 and take the rest from the served file.
		byte[] head = new byte[40000];
		Arrays.fill(head, (byte) 0x7f);
		Files.write(new File(UpdateUtils.getTempFilePath(manager.apkInfo)).toPath(), head);
		manager.dialog.actionButton.performClick();
		runUntil(() -> manager.dialog.progressText.getText().toString().startsWith("已下载完成"));
		byte[] expected = apk.clone();
		System.arraycopy(head, 0, expected, 0, head.length);
		assertArrayEquals(expected, Files.readAllBytes(apkFile().toPath()));
	}

	private String check() throws InterruptedException {
		results.clear();
		Thread.sleep(150); // past the HTTP library's 100 ms cache of GET replies
		manager.checkUpdate(activity, listener);
		runUntil(() -> !results.isEmpty());
		return String.join(",", results);
	}

	/**
	 * Each check() is a fresh checkUpdate, and the cases build on each other: the no-network case
	 * at the end still has no version file and no meta-data, so the order of the steps matters.
	 */
	@Test
	public void failuresReachListener() throws Exception {
		UpdateApi.version.versionCode = 1; // the installed version
		assertEquals("failure -3", check());
		UpdateApi.version.file = null; // the server knows no version
		assertEquals("failure -2", check());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		assertEquals("failure -2", check()); // a game without meta-data still gets its answer
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("failure -1", check());
	}

	@Test
	public void cancelReachesOnCancel() throws Exception {
		showDialog();
		manager.dialog.cancelButton.performClick();
		// The cancel button opens a confirmation AlertDialog, and its negative button ends the
		// session. After idling, the listener must have received exactly one cancel and the
		// manager must have dropped its dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("cancel"), results);
		assertNull(manager.dialog);
	}
}
