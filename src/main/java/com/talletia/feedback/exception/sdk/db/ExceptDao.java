/*
 * Reads and writes the exception table, fetching a database from the DBHelper singleton on every
 * call. PayloadManager lists the ids with getExceptionCount, loads each report with getJsonString,
 * and removes it with deleteRecord once it is sent.
 */
package com.talletia.feedback.exception.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Exception reports in the local database, one row each.
 */
public class ExceptDao implements ExcepDDM {
	private static final String TABLE = "exception";

	@Override
	public void insertExcept(String json) {
		ContentValues values = new ContentValues();
		values.put("content", json);
		// The row id that insert returns, or -1 when the insert fails, is not used.
		DBHelper.getInstance().getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * The ids of the stored reports, oldest first.
	 */
	public ArrayList<Integer> getExceptionCount() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = DBHelper.getInstance().getReadableDatabase()
				.query(TABLE, new String[]{"id"}, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}

	public String getJsonString(int id) {
		String json = null;
		Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE,
				new String[]{"content"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		if (cursor.moveToFirst()) {
			json = cursor.getString(0);
		}
		cursor.close();
		// Returns null when no row has this id. PayloadManager would then post null, and
		// postJSON's catch turns that into -1.
		return json;
	}

	public void deleteRecord(int id) {
		DBHelper.getInstance().getWritableDatabase()
				.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
	}
}
