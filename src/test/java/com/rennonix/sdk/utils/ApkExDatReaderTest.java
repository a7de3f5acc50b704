/*
 * Checks ApkExDatReader against zip files built in a temporary folder. record() lays out a data
 * record as the reader parses it from the zip comment, and apk() writes a one-entry zip with an
 * optional comment. A valid record after a 4-byte prefix is read back with its fields and offset,
 * while no comment, plain text, a broken record or a missing file give null.
 */
package com.rennonix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkExDatReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The record as the reader expects it: 0x00, data, LE length, format, encode type, one byte, marker. */
	private static String record(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.writeBytes(data.getBytes(StandardCharsets.UTF_8));
		int n = data.length();
		// The length is written little-endian over four bytes, followed by format 2 and encode
		// type 1, which the first test reads back, and then a zero byte. The tests pass ASCII data
		// only, where the char count n equals the UTF-8 byte count.
		out.writeBytes(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24), 2, 1, 0 });
		out.writeBytes("RENNONIX".getBytes(StandardCharsets.UTF_8));
		// ISO-8859-1 turns each byte into one char, so the record can be appended to a comment
		// string.
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private File apk(String comment) throws Exception {
		File file = folder.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[] { 1, 2, 3 });
			zip.closeEntry();
			if (comment != null) {
				zip.setComment(comment);
			}
		}
		return file;
	}

	@Test
	public void readsRecordFromZipComment() throws Exception {
		ApkExDatReader.ExDatInfo info = ApkExDatReader.readApkExDat(apk("head" + record("{\"channel\":\"c7\"}")));
		assertEquals("{\"channel\":\"c7\"}", info.data);
		// 16 is the length of {"channel":"c7"}, and offset 4 is where the record's leading 0x00
		// sits, right after "head".
		assertEquals(16, info.dataLen);
		assertEquals(2, info.dataFormat);
		assertEquals(1, info.encodeType);
		assertEquals(4, info.offsetOfComment);
	}

	@Test
	public void givesNullWithoutRecord() throws Exception {
		assertNull(ApkExDatReader.readApkExDat(apk(null)));
		assertNull(ApkExDatReader.readApkExDat(apk("just a comment")));
		// Replacing the leading 0x00 with 'x' must make the reader reject the record.
		assertNull(ApkExDatReader.readApkExDat(apk("x" + record("abc").substring(1))));
		assertNull(ApkExDatReader.readApkExDat(folder.getRoot() + "/missing.apk"));
	}
}
