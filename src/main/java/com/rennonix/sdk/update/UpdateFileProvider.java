/*
 * ContentProvider that serves update packages to the installer: UpdateUtils.installApk builds
 * content URIs under this authority, and openFile maps the last path segment back to a file in
 * UpdateUtils.getUpdateDir, opened read-only. Query, insert, delete and update do nothing.
 */
package com.rennonix.sdk.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把更新包目录里的文件只读地交给安装器，AndroidManifest 中声明为 包名 + AUTHORITY_SUFFIX
 */
public class UpdateFileProvider extends ContentProvider {
	static final String AUTHORITY_SUFFIX = ".rennonix.update";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(UpdateUtils.getUpdateDir(getContext()), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// The same package MIME type for every URI, matching what installApk sets on its intent.
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
