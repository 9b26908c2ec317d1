package com.jallaren.antispam.segment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallaren.util.PhoneNumbers;

import java.util.List;
import java.util.Vector;

/**
 * NumSegmentStore - the local cache of the phone number segments (number prefix to city code)
 * that ConfigUpdateThread reads from the downloaded itp file. Seven-digit segments (kind 0) match
 * the first seven digits of a mobile number; the others (kind 1) match as a prefix.
 */
public class NumSegmentStore extends SQLiteOpenHelper {

	private static final String TABLE = "numseg";

	private static NumSegmentStore instance;

	private NumSegmentStore(Context context) {
		super(context, "nq_numseg.db", null, 1);
	}

	public static synchronized NumSegmentStore getInstance(Context context) {
		if (instance == null) {
			instance = new NumSegmentStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE + "(number text, citycode text, kind integer);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the stored segments with the given lists (index 0 kind 1, index 1 kind 0).
	 */
	public synchronized void saveSegments(List<List<NumberSegment>> segments, boolean finished) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (List<NumberSegment> list : segments) {
				for (NumberSegment segment : list) {
					ContentValues values = new ContentValues();
					values.put("number", segment.getNumber());
					values.put("citycode", segment.getAreaCode());
					values.put("kind", segment.getKind());
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The region of a number: its "citycode", empty when no segment matches.
	 */
	public ContentValues lookup(String phone) {
		ContentValues values = new ContentValues();
		String digits = PhoneNumbers.extractDigits(phone);
		if (digits == null) {
			return values;
		}
		if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (digits.startsWith("86") && digits.length() > 11) {
			digits = digits.substring(2);
		}
		Cursor cursor;
		if (digits.length() >= 7 && digits.startsWith("1")) {
			cursor = getReadableDatabase().query(TABLE, new String[] { "citycode" }, "kind=0 AND number=?",
					new String[] { digits.substring(0, 7) }, null, null, null);
		} else {
			cursor = getReadableDatabase().query(TABLE, new String[] { "citycode" },
					"kind=1 AND ? LIKE number || '%'", new String[] { digits }, null, null, "length(number) DESC");
		}
		if (cursor.moveToFirst()) {
			values.put("citycode", cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	public ContentValues getRegionValues(String phone) {
		return lookup(phone);
	}

	/**
	 * The segments name regions by city code only, so there are no province names to list.
	 */
	public Vector<String> getProvinceList() {
		return new Vector<String>();
	}

	public boolean getDistrictList(String province, Vector<String> name, Vector<String> citycode) {
		return false;
	}
}
