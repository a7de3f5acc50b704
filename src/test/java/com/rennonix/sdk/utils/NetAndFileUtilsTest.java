/*
 * Checks NetUtils error-code mapping and query building, and FileUtils writing, reading and
 * deleting inside the app's files directory.
 */
package com.rennonix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.rennonix.xutils.http.RequestParams;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetAndFileUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void errorCodesFollowFirstMatchingMessage() {
		String[][] cases = { { "java.net.UnknownHostException: h", "1001" }, { "HTTP 400 bad request", "1002" },
				{ "javax.net.ssl.SSLException: x", "1004" }, { "javax.net.ssl.SSLHandshakeException", "1008" }, { "java.net.SocketTimeoutException", "1009" },
				{ "Internal Server Error", "1010" }, { "Not Found", "1011" }, { null, "0" }, { "other", "0" } };
		// Each message maps to a code by its text; an SSLHandshakeException gets 1008 rather than
		// the SSLException code 1004, and null or unmatched text gives 0.
		for (String[] c : cases) {
			assertEquals(c[0], Integer.parseInt(c[1]), NetUtils.getErrorCode(c[0]));
		}
		assertEquals("服务器500错误  (错误码: 1010)", NetUtils.getErrorMessage(context, 1010));
	}

	@Test
	public void paramQuerySkipsBlankNamesAndNullValuesAndEncodes() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("a", "x y&z");
		params.addQueryStringParameter(" ", "skipped");
		params.addQueryStringParameter("b", null);
		params.addQueryStringParameter("c", "");
		// A blank name and a null value are dropped, while an empty value keeps "c=". Values are
		// form-encoded, so a space becomes '+' and '&' becomes %26; null params give an empty
		// string.
		assertEquals("a=x+y%26z&c=", NetUtils.buildParamQuery(params));
		assertEquals("", NetUtils.buildParamQuery(null));
	}

	@Test
	public void filesAreWrittenReadAndDeleted() throws Exception {
		File dir = new File(context.getFilesDir(), "d");
		File file = new File(dir, "f.txt");
		dir.mkdirs();
		FileUtils.writeFile("内容", file.getPath());
		// Writing an empty string leaves the earlier content, as the read below shows. A missing
		// file reads as "", and a write into a missing directory does not throw.
		FileUtils.writeFile("", file.getPath());
		assertEquals("内容", FileUtils.readFile(file.getPath()));
		assertEquals("", FileUtils.readFile(new File(dir, "none").getPath()));
		FileUtils.writeFile("x", new File(dir, "no/such/dir").getPath());
		new File(dir, "sub").mkdirs();
		FileUtils.writeFile("y", new File(dir, "sub/g").getPath());
		// deleteQuietly removes the directory together with the nested sub/g and returns true; for
		// null it returns false.
		assertTrue(FileUtils.deleteQuietly(dir));
		assertFalse(dir.exists());
		assertFalse(FileUtils.deleteQuietly(null));
	}
}
