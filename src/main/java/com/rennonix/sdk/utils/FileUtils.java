/*
 * Static file helpers: whole-file read and write of UTF-8 text that log and swallow errors, plus
 * recursive deletion. deleteFile and deleteDirectory recurse into each other through
 * deleteDirectoryContents, which tries every child before rethrowing the last IOException.
 * deleteQuietly walks the same path but reports only a boolean.
 */
package com.rennonix.sdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	// 读取指定路径文件的内容（文件不存在或出错时返回空字符串）
	public static String readFile(String path) {
		// Stays empty when the path is empty, the file is missing or reading throws, so callers
		// cannot tell these cases apart.
		String content = "";
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fin = null;
				try {
					// 打开一个文件输入流
					fin = new FileInputStream(file);
					// 取得文件的大小
					int length = fin.available();
					// 定义一个大小刚好合适的字节数组
					byte[] buffer = new byte[length];
					// 将数据读入到字节数组中
					fin.read(buffer);
					// 字节数组转换成字符串
					content = new String(buffer, "UTF-8");
				} catch (Exception e) {
					Logger.logInfo("FileUtils", "readStrFromFile exception: " + e.getMessage());
				} finally {
					if (fin != null) {
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return content;
	}

	public static void writeFile(String content, String path) {
		// Overwrites the file at path with the UTF-8 bytes of content. Empty or null content
		// returns without opening the file, so an existing file is not truncated.
		if (!TextUtils.isEmpty(content)) {
			if (TextUtils.isEmpty(path)) {
				return;
			}

			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(new File(path));
				byte[] bytes = content.getBytes("UTF-8");
				fout.write(bytes);
				// 保证信息写入文件
				fout.flush();
			} catch (Exception e) {
				Logger.logInfo("FileUtils", "saveStrToFile exception: " + e.getMessage());
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    public static void deleteFile(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                // Second existence check: if the file vanished between the first check and delete,
                // the failure is reported as FileNotFoundException rather than a generic
                // IOException.
                boolean filePresent = file.exists();
                if (!file.delete()) {
                    if (!filePresent){
                        throw new FileNotFoundException("File does not exist: " + file);
                    }
                    String message = "Unable to delete file: " + file;
                    throw new IOException(message);
                }
            }
        }
    }

    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }

        deleteDirectoryContents(directory);

        if (!directory.delete()) {
            String message = "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    public static void deleteDirectoryContents(File directory) throws IOException {
        File[] files = listFiles(directory);

        // Holds only the most recent failure; earlier ones are dropped, but every child is still
        // attempted. Example: with three children where the first and third fail, the third one's
        // exception is thrown.
        IOException exception = null;
        for (File file : files) {
            try {
                deleteFile(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }

        // Never throws: a directory is emptied first with errors ignored, then deleted. A
        // directory whose contents could not all be removed makes delete return false.
        try {
            if (file.isDirectory()) {
            	deleteDirectoryContents(file);
            }
        } catch (Exception ignored) {
        }

        try {
            return file.delete();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Missing or non-directory input raises the unchecked IllegalArgumentException, which passes
     * through the IOException handlers above. A null listing becomes an IOException.
     */
    private static File[] listFiles(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory  + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }
        return files;
    }
}
