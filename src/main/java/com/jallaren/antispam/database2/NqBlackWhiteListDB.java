/*
 * Keeps black- and white-list entries in their own SQLite table through a TableAccessor set up in
 * the constructor, and answers lookups by number. Every write derives the reverse key from the
 * address, and every lookup by number goes through findByAddress, which returns matches newest
 * first, so the single-value getters report the most recently added entry.
 */
package com.jallaren.antispam.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jallaren.antispam.database.TableAccessor;
import com.jallaren.antispam.model.BlackWhiteList;
import com.jallaren.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's private black list (type 1) and white list (type 0). Each entry has a rule: the
 * bits AntiHarassHandler.RULE_SMS and RULE_CALL it blocks. Numbers are matched on the reversed
 * last eight digits, as in the private call log.
 */
public class NqBlackWhiteListDB extends BaseDao {

	private static final String TABLE = "nq_blackwhitelist";

	public NqBlackWhiteListDB(Context context) {
		// onCreate runs only when the database file is new, so editing this create statement does
		// not alter tables already on a device; with the version at 1 and an empty onUpgrade,
		// nothing migrates them.
		table = new TableAccessor(context, new SQLiteOpenHelper(context, "nq_blackwhitelist.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table if not exists " + TABLE + "(_id integer primary key autoincrement,"
						+ " address text not null, reverse text, name text, type integer, rule integer);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}, TABLE);
	}

	public long insert(String name, String address, int type, int rule) throws Exception {
		// An empty address is rejected before any write, as in findByAddress.
		if (TextUtils.isEmpty(address)) {
			throw new NullPointerException(" address Parameter is null");
		}
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("reverse", PhoneNumbers.reversedLastEightDigits(address));
		values.put("name", name);
		values.put("type", type);
		values.put("rule", rule);
		// Returns whatever table.insert returns for the new row.
		return table.insert(null, values);
	}

	/**
	 * The rule column keeps its old value; only address, reverse key, name and type are rewritten.
	 */
	public int update(int id, String name, int type, String address) throws Exception {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("reverse", PhoneNumbers.reversedLastEightDigits(address));
		values.put("name", name);
		values.put("type", type);
		return table.update(values, "_id= ?", new String[] { String.valueOf(id) });
	}

	public int deleteById(long id) throws Exception {
		return table.delete("_id= ?", new String[] { String.valueOf(id) });
	}

	public int deleteByAddress(String address) throws Exception {
		// Deletes every entry of either type whose reverse key equals this address's key, so all
		// numbers sharing that key are removed together.
		return table.delete("reverse= ?", new String[] { PhoneNumbers.reversedLastEightDigits(address) });
	}

	public int deleteByType(int type) throws Exception {
		return table.delete("type= ?", new String[] { String.valueOf(type) });
	}

	public List<BlackWhiteList> getByType(int type) throws Exception {
		List<BlackWhiteList> list = new ArrayList<BlackWhiteList>();
		// Newest first by _id.
		Cursor cursor = table.query(null, "type= ?", new String[] { String.valueOf(type) }, null, null, "_id DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BlackWhiteList item = new BlackWhiteList();
				item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setRule(cursor.getInt(cursor.getColumnIndex("rule")));
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	public int countByType(int type) throws Exception {
		int count = 0;
		// Counts in SQL instead of reading rows; a null cursor or an empty result gives 0.
		Cursor cursor = table.query(new String[] { " count(1) " }, "type= ?", new String[] { String.valueOf(type) },
				null, null, null);
		if (cursor != null) {
			count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
		}
		return count;
	}

	public int countByStatus(int status) throws Exception {
		// The status is used as a type value; both name the same column.
		return countByType(status);
	}

	/** The type of the newest entry for this number, or -1 when it is in neither list. */
	public int getTypeByAddress(String address) throws Exception {
		Cursor cursor = findByAddress(address);
		// The first row is the newest, because findByAddress orders by _id descending.
		int type = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("type")) : -1;
		cursor.close();
		return type;
	}

	/** As getTypeByAddress, among entries whose rule has one of the given rule bits. */
	public int getTypeByAddressAndRule(String address, int rule) throws Exception {
		Cursor cursor = findByAddress(address);
		int type = -1;
		// Walks entries newest first and takes the first whose rule shares a bit with the
		// argument; e.g. with id 7 (rule 1, type 1) and id 3 (rule 3, type 0), rule 2 skips id 7
		// since 1 & 2 = 0 and returns 0 from id 3.
		while (cursor.moveToNext()) {
			if ((cursor.getInt(cursor.getColumnIndex("rule")) & rule) != 0) {
				type = cursor.getInt(cursor.getColumnIndex("type"));
				break;
			}
		}
		cursor.close();
		return type;
	}

	public String getNameByAddress(String address) throws Exception {
		Cursor cursor = findByAddress(address);
		String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("name")) : null;
		cursor.close();
		return name;
	}

	/** The id of the newest entry for this number, or -1. */
	public long getIdByAddress(String address) throws Exception {
		Cursor cursor = findByAddress(address);
		long id = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("_id")) : -1;
		cursor.close();
		return id;
	}

	private Cursor findByAddress(String address) throws Exception {
		// Thrown for null or empty input, so every lookup by address rejects it before querying.
		if (TextUtils.isEmpty(address)) {
			throw new NullPointerException(" address Parameter is null");
		}
		return table.query(null, "reverse= ?", new String[] { PhoneNumbers.reversedLastEightDigits(address) }, null,
				null, "_id DESC");
	}
}
