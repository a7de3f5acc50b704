/*
 * Checks the update rules without a server: ApkInfo.parse on hand-built JSON,
 * ApkInfo.hasNewVersion against an installed versionCode of 3, and the UpdateUtils size and
 * remaining-time formatters. reply() builds a reply in the shape the parser reads, with only the
 * code, version_code, download_url and md5 varying.
 */
package com.rennonix.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

	private static String reply(int code, int versionCode, String url, String md5) {
		return "{\"code\":" + code + ",\"result\":{\"version_code\":" + versionCode + ",\"version_name\":\"2.0\",\"content\":\"fixes\","
				+ "\"download_url\":\"" + url + "\",\"md5\":\"" + md5 + "\",\"force_update\":1}}";
	}

	@Test
	public void parseReadsReplyAndRejectsBadOnes() {
		// Code 300 yields a parsed object; the last argument lands in sourceMd5, and force_update
		// 1 reads as true.
		ApkInfo info = ApkInfo.parse(reply(300, 5, "http://h/a.apk", "ab12"), "/data/app/base.apk", "cd34");
		assertTrue(info.isValid());
		assertEquals(5, info.versionCode);
		assertEquals("2.0", info.versionName);
		assertEquals("fixes", info.content);
		assertEquals("http://h/a.apk", info.downloadUrl);
		assertEquals("ab12", info.md5);
		assertTrue(info.forceUpdate);
		assertEquals("cd34", info.sourceMd5);

		// Non-JSON text, code 404 and a reply without a result all give null; a parsed reply is
		// still invalid with an empty download URL or a version code of 0.
		assertNull(ApkInfo.parse("<html>", "", ""));
		assertNull(ApkInfo.parse(reply(404, 5, "http://h/a.apk", ""), "", ""));
		assertNull(ApkInfo.parse("{\"code\":300}", "", ""));
		assertFalse(ApkInfo.parse(reply(300, 5, "", ""), "", "").isValid());
		assertFalse(ApkInfo.parse(reply(300, 0, "http://h/a.apk", ""), "", "").isValid());
	}

	@Test
	public void newVersionIsAHigherCodeAndAnotherPackage() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		// server version code, server md5, installed package md5, new version?
		Object[][] cases = { { 4, "aa", "bb", true }, { 3, "aa", "bb", false }, { 2, "aa", "bb", false },
				{ 4, "AA", "aa", false }, { 4, "", "", true }, { 4, "aa", "", true } };
		// A new version needs a code above 3. Equal md5s compared ignoring case (AA against aa)
		// count as the same package, while an empty md5 on either side does not block the update.
		for (Object[] c : cases) {
			ApkInfo info = ApkInfo.parse(reply(300, (Integer) c[0], "http://h/a.apk", (String) c[1]), "", (String) c[2]);
			assertEquals(Arrays.toString(c), c[3], info.hasNewVersion(app));
		}
	}

	@Test
	public void sizesAndRemainingTimeAsText() {
		String[][] sizes = { { "0", "0B" }, { "1023", "1023B" }, { "1536", "1.5KB" }, { "1048575", "1024.0KB" }, { "2621440", "2.50MB" } };
		// Below 1024 bytes the unit is B. Below 1 MiB it is KB with one decimal, so 1048575 rounds
		// to 1024.0KB without switching unit. From 1 MiB it is MB with two decimals: 2621440 /
		// 1048576 = 2.50.
		for (String[] c : sizes) {
			assertEquals(c[1], UpdateUtils.formatSize(Integer.parseInt(c[0])));
		}
		// The input is milliseconds: 999 truncates to 00:00, 65000 is 1 min 5 s, and 3723000 is 1
		// h 2 min 3 s, which adds an hour field.
		assertEquals("剩余 00:00", UpdateUtils.formatRemainingTime(999));
		assertEquals("剩余 01:05", UpdateUtils.formatRemainingTime(65000));
		assertEquals("剩余 1:02:03", UpdateUtils.formatRemainingTime(3723000));
	}
}
