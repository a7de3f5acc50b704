/*
 * Checks that DatabaseOpenHelper opens t.db in the given directory and runs onCreate, onUpgrade
 * and the version check the way SQLite helpers do. Helper appends each callback it receives to
 * calls, so the string shows which ran and with what versions. All steps share one file and must
 * run in order: version 1, then 2, then a refused 1.
 */
package com.rennonix.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {
	/**
	 * Opens t.db in dir at the given version; onCreate makes the item table and onUpgrade adds a
	 * price column, so a query on price only works once an upgrade has run.
	 */
	static class Helper extends DatabaseOpenHelper {
		final StringBuilder calls = new StringBuilder();

		Helper(String dir, int version) {
			super(RuntimeEnvironment.getApplication(), dir, "t.db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			calls.append("create;");
			db.execSQL("CREATE TABLE item (name TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			calls.append("upgrade " + oldVersion + "->" + newVersion + ";");
			db.execSQL("ALTER TABLE item ADD COLUMN price INTEGER");
		}
	}

	@Test
	public void createsUpgradesAndRefusesDowngrade() {
		Context context = RuntimeEnvironment.getApplication();
		String dir = new File(context.getFilesDir(), "db").getPath();
		new File(dir).mkdirs();

		Helper v1 = new Helper(dir, 1);
		v1.getWritableDatabase().execSQL("INSERT INTO item VALUES ('a')");
		assertEquals("create;", v1.calls.toString());
		assertTrue(new File(dir, "t.db").exists());
		v1.getWritableDatabase().close();

		// The trailing slash still reaches the same file, since this opens the version-1 database
		// and upgrades it instead of creating a new one.
		Helper v2 = new Helper(dir + "/", 2);
		SQLiteDatabase db = v2.getWritableDatabase();
		assertEquals("upgrade 1->2;", v2.calls.toString());
		// Selecting price proves the ALTER ran, and row "a" proves the upgrade kept the data.
		try (Cursor c = db.rawQuery("SELECT name, price FROM item", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("a", c.getString(0));
		}
		db.close();

		try {
			// Opening at a lower version than the file has throws SQLiteException.
			new Helper(dir, 1).getWritableDatabase();
			fail("downgrade accepted");
		} catch (SQLiteException expected) {
		}
		// The refused downgrade left the file at version 2.
		assertEquals(2, new Helper(dir, 2).getWritableDatabase().getVersion());
	}
}
