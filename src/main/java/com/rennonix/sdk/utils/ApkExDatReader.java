/*
 * Reads an extra data record stored in an APK's ZIP comment. ZipEocdLocator finds the comment
 * length, then readApkExDat scans backward through the comment for a marker. It parses the fields
 * stored before the marker from right to left: one skipped byte, encodeType, dataFormat, a
 * little-endian length, the data and a zero byte. A failed length or terminator check moves the
 * scan to an earlier position, while I/O errors and an out-of-range record end it with null.
 */
package com.rennonix.sdk.utils;

import com.rennonix.sdk.AppCredentials;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class ApkExDatReader {
	private static final String EX_DAT_MARKER = AppCredentials.sdkTagValue; // 此处的DAT字段为ExDat的格式

	/**
	 * Little-endian: the bytes 0x10, 0x00, 0x00, 0x00 give 16.
	 */
	private static int readLeInt(byte[] buf) {
		return (buf[0] & 0xff) | (buf[1] & 0xff) << 8 | (buf[2] & 0xff) << 16 | (buf[3] & 0xff) << 24;
	}

	public static class ExDatInfo {
		public byte encodeType = 0;
		public byte dataFormat = 0;
		public int dataLen = 0;
		public String data = "";
		public long offsetOfComment = -1;

		@Override
		public String toString() {
			return "encodeType: " + encodeType + "\ndataFormat: " + dataFormat + "\ndataLen: " + dataLen + "\ndata: " + data + "\noffsetOfComment: " + offsetOfComment;
		}
	}

	public static ExDatInfo readApkExDat(File apkFile) {
		RandomAccessFile f = null;
		ExDatInfo exDat = null;
		try {
			f = new RandomAccessFile(apkFile, "r");
			long cl = ZipEocdLocator.readZipCommentLength(f.getChannel());
			Logger.logDebug("cl=" + cl);
			if (cl == 0) { // 尾部没数据，不可能有ApkExDat
				return null;
			}

			byte[] buf;
			long offset;
			// end is the exclusive end of a candidate marker. With a file length of 1000 and cl of
			// 50, it runs from 1000 down to 951, all inside the comment.
			for (long end = f.length(); end > f.length() - cl; end--) {
				buf = EX_DAT_MARKER.getBytes("UTF-8");
				offset = end - buf.length;
				buf = new byte[buf.length];
				readAt(f, offset, buf);
				if (!Arrays.equals(buf, EX_DAT_MARKER.getBytes("UTF-8"))) {
					continue;
				}
				
				// 读到有ApkExDat
				exDat = new ExDatInfo();
				// Skips the one byte between the marker and encodeType, which computeExDatSize
				// counts as dat1.
				offset--;
				buf = new byte[1];
				offset -= buf.length;
				readAt(f, offset, buf);
				exDat.encodeType = buf[0];

				buf = new byte[1];
				offset -= buf.length;
				readAt(f, offset, buf);
				exDat.dataFormat = buf[0];
				
				buf = new byte[4];
				offset -= buf.length;
				readAt(f, offset, buf);
				exDat.dataLen = readLeInt(buf);
				
				if (exDat.dataLen > 1024*1024) {
					Logger.logDebug("dataLen too big, cut " + exDat.dataLen + " -> " + 1024*1024);
					exDat.dataLen = 1024*1024;
				}
				
				buf = new byte[exDat.dataLen];
				offset -= buf.length;
				readAt(f, offset, buf);
				exDat.data = new String(buf, "UTF-8");

				// Data must decode to as many chars as it has bytes. Any multibyte UTF-8 text,
				// such as one 3-byte character, fails this check and the scan continues.
				if (exDat.data.length() != exDat.dataLen) {
					exDat = null;
					continue;
				}

				offset -= 1;
				buf = new byte[1];
				readAt(f, offset, buf);
				if (buf[0] != 0x00) {
					exDat = null;
					continue;
				}
				
				// A record reaching back before the comment start is not skipped but thrown, and
				// the catch turns that into null.
				if (f.length()-offset > cl) {
					exDat = null;
					throw new IOException("Out size of range: " + (f.length()-offset) + ", cl=" + cl);
				}
				
				// Gives the record start relative to the comment start. A length of 1000, cl of 50
				// and a record size of 26 ending at 1000 give 1000 - 26 - 950 = 24.
				exDat.offsetOfComment = end-computeExDatSize(exDat.data)-(f.length()-cl);
				
				Logger.logDebug("" + exDat);
				return exDat;
			}
			
			// 未发现ApkExDat
			Logger.logDebug("no ApkExDat");
			return null;
		} catch (Throwable e) {
			Logger.logDebug("getFNApkExDat exception: " + e);
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(f);
		}
	}

	public static ExDatInfo readApkExDat(String apkFile) {
		File file = new File(apkFile);
		if (!file.exists()) {
			Logger.logDebug("getFNApkExDat cancel: not found " + apkFile);
			return null;
		}
		return readApkExDat(file);
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Throwable ignored) {
		}
	}

	private static void readAt(RandomAccessFile f, long offset, byte[] buf)
			throws IOException {
		f.seek(offset);
		f.readFully(buf);
	}
	
	/**
	 * The fixed overhead is 8 bytes plus the marker, e.g. 10 characters of data give 26 with the
	 * 8-character marker.
	 */
	public static int computeExDatSize(String data) {
		if (data == null || data.length() < 0) {
			return 0;
		}
		// Counts chars, which equals the byte size only for single-byte characters, the only kind
		// readApkExDat accepts.
		return data.length() // data
				+ 1 // null terminate
				+ 4 // dataLen
				+ 1 // dataFormat
				+ 1 // encodeType
				+ 1 // dat1
				+ EX_DAT_MARKER.length();
	}

	static class ZipEocdLocator {

		/*
		 * End of Central Directory (EOCD) Offset 04 bytes (little endian):
		 * 0x06054b50 12 04 bytes (little endian): Size of the central directory
		 * 16 04 bytes (little endian): Offset of start of central directory,
		 * relative to start of archive 20 02 bytes (little endian): Comment
		 * length (n) 22 n bytes: Comment
		 */

		public static long readZipCommentLength(FileChannel chan)
				throws IOException {
			long fileLen = chan.size();

			if (fileLen < 22) {
				throw new IOException(
						"APK too small for ZIP End of Central Directory (EOCD) record");
			}

			long startOffset = fileLen - 22;
			// A comment holds at most 65535 bytes, which bounds how far back the EOCD can start.
			long endOffset = Math.min(startOffset,
					((1 << 16) - 1));

			// idx is the distance back from the last possible EOCD start. A signature counts only
			// if its stored comment length equals idx, so the comment must end exactly at end of
			// file and signature bytes inside a comment are passed over. An EOCD at 950 in a
			// 1000-byte file is found at idx 28 with a comment length of 28.
			for (long idx = 0;; idx++) {
				long offs = (startOffset - idx);
				if (idx > endOffset) {
					throw new IOException(
							"ZIP End of Central Directory (EOCD) record not found");
				}

				ByteBuffer buf = ByteBuffer.allocate(4);
				chan.position(offs);
				chan.read(buf);

				buf.order(ByteOrder.LITTLE_ENDIAN);

				int signature = buf.getInt(0);
				if (signature == 0x06054b50) {
					buf = ByteBuffer.allocate(2);
					chan.position(offs + 20);
					chan.read(buf);

					buf.order(ByteOrder.LITTLE_ENDIAN);

					int cl = buf.getShort(0) & 0xffff;
					if (cl == idx) {
						return cl;
					}
				}
			}
		}
	}
}
