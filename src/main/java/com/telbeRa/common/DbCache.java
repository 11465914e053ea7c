/*
 * Stores string values under string keys in one two-column SQLite table in cache.db. onCreate
 * makes the table the first time the database is opened. getValue reads a key's value and putValue
 * inserts or overwrites it, so each key holds at most one value.
 */
package com.telbeRa.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Small key/value table that keeps values such as the account id across starts.
 */
public class DbCache extends SQLiteOpenHelper {

	public DbCache(Context context) {
		// Version 1 with an empty onUpgrade: raising this number would keep the old table as it
		// is.
		super(context, "cache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** the value kept under key, or null */
	public String getValue(String key) {
		Cursor cursor = getReadableDatabase().query("cache", new String[] { "value" }, "key = ?",
				new String[] { key }, null, null, null);
		try {
			// A key with no row gives null, the same as a row whose value is null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void putValue(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// Because key is the primary key, CONFLICT_REPLACE swaps out an existing row, e.g. putting
		// "5" then "7" under one key leaves "7".
		getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
