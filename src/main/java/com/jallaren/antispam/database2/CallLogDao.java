/*
 * Reads and writes call-log rows in the nq_calllog table through a TableAccessor built on
 * CallLogDbHelper, converting between Calllog objects and ContentValues or cursor rows. Writes
 * derive the reverse column from the address, and lookups by number compare that column rather
 * than the address itself. Methods returning a List or Calllog read and close their cursors, while
 * those returning a Cursor leave closing to the caller. Methods taking a single id reject ids
 * below 1 before reaching the database, and list results come newest first by date.
 */
package com.jallaren.antispam.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jallaren.antispam.database.CallLogDbHelper;
import com.jallaren.antispam.database.TableAccessor;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are found by number through the "reverse" column, which holds
 * PhoneNumbers.reversedLastEightDigits of the address. The stored address "*00000000" is shown
 * to callers as "unknown", and the mapping is applied in both directions.
 */
public class CallLogDao extends BaseDao {

	private static final String TABLE = "nq_calllog";
	private static final String KEY_ID = "_id";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_REVERSED = "reverse";
	private static final String KEY_NAME = "name";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_DATE = "date";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_TYPE = "type";
	private static final String KEY_READ = "read";
	private static final String KEY_SUBSCRIPTION = "subscription";

	/**
	 * Creates a new helper and accessor for each DAO instance, so the writable database opens here
	 * inside the TableAccessor constructor.
	 */
	public CallLogDao(Context context) {
		table = new TableAccessor(context,//
				new CallLogDbHelper(context), TABLE);
	}

	/**
	 * Maps every row to a Calllog and closes the cursor; a null or empty cursor gives an empty
	 * list. Columns are found by name, so the cursor must carry all nine read here, as the
	 * full-row queries in this class do.
	 */
	private List<Calllog> cursorToCallLogs(Cursor cursor) throws Exception {
		List<Calllog> list = new ArrayList<Calllog>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Calllog item = new Calllog();
					String address = cursor.getString(cursor
							.getColumnIndex(KEY_ADDRESS));
					// The stored placeholder for an unknown caller is turned back into the
					// "unknown" label callers see.
					if (address.equals("*00000000"))
						address = "unknown";
					item.setAddress(address);
					item.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
					item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
					item.setLocation(cursor.getString(cursor.getColumnIndex(KEY_LOCATION)));
					item.setDate(cursor.getLong(cursor.getColumnIndex(KEY_DATE)));
					item.setDurtion(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
					item.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
					item.setRead(cursor.getInt(cursor.getColumnIndex(KEY_READ)));
					item.setSubscription(cursor.getInt(cursor.getColumnIndex(KEY_SUBSCRIPTION)));
					list.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Sets the read flag of one row and returns the number of rows changed, which is 0 when no row
	 * has that id.
	 */
	public int updateReadById(int ifRead, long id) throws Exception {
		if (id < 1) {
			throw new NumberFormatException(" id Parameter Less than 1");
		}
		ContentValues values = new ContentValues();
		values.put(KEY_READ, ifRead);

		String where = KEY_ID + "= ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		return table.update(values, where, whereArgs);
	}

	public int deleteById(long id) throws Exception {
		if (id < 1) {
			throw new NumberFormatException(" id Parameter Less than 1");
		}
		String[] whereArgs = new String[] { String.valueOf(id) };
		return table.delete(KEY_ID + "= ?", whereArgs);
	}

	/**
	 * Builds the id list inline, since the count varies; for ids {3, 5} the clause becomes "_id in
	 * (3,5)". Returns the number of rows deleted.
	 */
	public int deleteByIds(long[] ids) throws Exception {
		// An empty array is rejected the same way as null, with NullPointerException.
		if (ids == null || ids.length == 0) {
			throw new NullPointerException(" ids Parameter is null");
		}
		StringBuilder sb = new StringBuilder(" in (");
		for (int i = 0; i < ids.length; i++) {
			if (i != 0) {
				sb.append(",");
			}
			sb.append(ids[i]);
		}

		// Concatenation turns the builder into text after "_id", giving for example "_id in
		// (3,5)".
		String where = KEY_ID + sb.append(")");
		return table.delete(where, null);
	}

	/**
	 * Requires a non-empty address. The reverse column is computed from the address exactly as
	 * passed, so later lookups by number find this row. Returns the row id from
	 * TableAccessor.insert.
	 */
	public long insert(Calllog calllogParam) throws Exception{
		
		if (calllogParam == null) {
			throw new NullPointerException(" calllogParam Parameter is null");
		}
		
		String address = calllogParam.getAddress();
		
		if (TextUtils.isEmpty(address)) {
			throw new NullPointerException(" address Parameter is null");
		}
		
		ContentValues values = new ContentValues();
		values.put(KEY_ADDRESS, address);
		values.put(KEY_NAME, calllogParam.getName());
		values.put(KEY_LOCATION, calllogParam.getLocation());
		values.put(KEY_DATE, calllogParam.getDate());
		values.put(KEY_DURATION, calllogParam.getDurtion());
		values.put(KEY_TYPE, calllogParam.getType());
		values.put(KEY_READ, calllogParam.getRead());
		values.put(KEY_REVERSED, PhoneNumbers.reversedLastEightDigits(address));
		values.put(KEY_SUBSCRIPTION, calllogParam.getSubscription());
		
		return table.insert(null, values);
	}

	/**
	 * Rows with the given read flag, newest first; the caller must close the returned cursor.
	 */
	public Cursor queryByRead(int read) throws Exception{
		String where = KEY_READ + "= ?";
		String[] whereArgs = new String[] { String.valueOf(read) };
		return table.query(null, where, whereArgs, null, null, KEY_DATE
				+ " DESC ");
	}

	/**
	 * Returns the newest row whose reverse key equals that of the given number, or null when none
	 * matches. Any stored number with the same key counts as a match.
	 */
	public Calllog findLatestByAddress(String address) throws Exception {
		if (TextUtils.isEmpty(address)) {
			throw new NullPointerException(" address Parameter is null");
		}
		// Turns the display label into the stored placeholder, so its key matches the rows saved
		// under it.
		if (address.equals("unknown")) {
			address = "*00000000";
		}

		String where = KEY_REVERSED + "= ?";
		String[] whereArgs = new String[] { PhoneNumbers.reversedLastEightDigits(address) };
		// The limit is appended to the orderBy argument because this query call takes no separate
		// limit, so at most one row comes back.
		Cursor cur = table.query(null, where, whereArgs, null, null, KEY_DATE
				+ " DESC LIMIT 1");
		Calllog calllogs = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				calllogs = new Calllog();
				calllogs.setId(cur.getLong(cur.getColumnIndex(KEY_ID)));
				String addressTemp = cur.getString(cur
						.getColumnIndex(KEY_ADDRESS));
				if (addressTemp.equals("*00000000"))
					addressTemp = "unknown";
				calllogs.setAddress(addressTemp);

				calllogs.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
				calllogs.setLocation(cur.getString(cur
						.getColumnIndex(KEY_LOCATION)));
				calllogs.setDate(cur.getLong(cur.getColumnIndex(KEY_DATE)));
				calllogs.setDurtion(cur.getInt(cur.getColumnIndex(KEY_DURATION)));
				calllogs.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
				calllogs.setRead(cur.getInt(cur.getColumnIndex(KEY_READ)));
				calllogs.setSubscription(cur.getInt(cur.getColumnIndex(KEY_SUBSCRIPTION)));
			}
			cur.close();
		}
		return calllogs;
	}

	/**
	 * Overwrites every column of the row with the given id, recomputes reverse from the address,
	 * and returns the number of rows changed.
	 */
	public int update(Calllog calllogParam) throws Exception{

		if (calllogParam == null) {
			throw new NullPointerException(" calllogParam Parameter is null");
		}

		long id = calllogParam.getId();
		if(id<1){
			throw new NumberFormatException(" id Parameter Less than 1");
		}
		String address = calllogParam.getAddress();
		// Mapping happens before the emptiness check, so "unknown" passes and is stored as the
		// placeholder.
		if ("unknown".equals(address)) {
			address = "*00000000";
		}

		if (TextUtils.isEmpty(address)) {
			throw new NullPointerException(" address Parameter is null");
		}
		
		ContentValues values = new ContentValues();
		values.put(KEY_ADDRESS, address);
		values.put(KEY_NAME, calllogParam.getName());
		values.put(KEY_LOCATION, calllogParam.getLocation());
		values.put(KEY_DATE, calllogParam.getDate());
		values.put(KEY_DURATION, calllogParam.getDurtion());
		values.put(KEY_TYPE, calllogParam.getType());
		values.put(KEY_READ, calllogParam.getRead());
		values.put(KEY_REVERSED, PhoneNumbers.reversedLastEightDigits(address));
		values.put(KEY_SUBSCRIPTION, calllogParam.getSubscription());
		
		String where = KEY_ID + "= ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		
		return table.update(values, where, whereArgs);
	}

	public List<Calllog> getAll() throws Exception {
		return cursorToCallLogs(queryAllCursor());
	}

	public List<Calllog> getByRead(int read) throws Exception {
		return cursorToCallLogs(queryByRead(read));
	}

	/**
	 * Uses the same key match as findLatestByAddress but returns every matching row newest first,
	 * or an empty list.
	 */
	public List<Calllog> getAllByAddress(String address) throws Exception {
		if (TextUtils.isEmpty(address)) {
			throw new NullPointerException(" address Parameter is null");
		}
		if (address.equals("unknown")) {
			address = "*00000000";
		}

		List<Calllog> list = new ArrayList<Calllog>();
		String where = KEY_REVERSED + "= ?";
		String[] whereArgs = new String[] { PhoneNumbers.reversedLastEightDigits(address) };
		Cursor cur = table.query(null, where, whereArgs, null, null, KEY_DATE + " DESC");
		if (cur != null) {
			// A fresh cursor sits before its first row, so moveToNext alone visits every row.
			while (cur.moveToNext()) {
				Calllog calllogs = new Calllog();
				list.add(calllogs);
				calllogs.setId(cur.getLong(cur.getColumnIndex(KEY_ID)));
				String addressTemp = cur.getString(cur.getColumnIndex(KEY_ADDRESS));
				if (addressTemp.equals("*00000000")){
					addressTemp = "unknown";
				}
				calllogs.setAddress(addressTemp);
				calllogs.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
				calllogs.setLocation(cur.getString(cur.getColumnIndex(KEY_LOCATION)));
				calllogs.setDate(cur.getLong(cur.getColumnIndex(KEY_DATE)));
				calllogs.setDurtion(cur.getInt(cur.getColumnIndex(KEY_DURATION)));
				calllogs.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
				calllogs.setRead(cur.getInt(cur.getColumnIndex(KEY_READ)));
				calllogs.setSubscription(cur.getInt(cur
						.getColumnIndex(KEY_SUBSCRIPTION)));
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Counts rows of the given type by reading column 0 of the single count(1) row; the result is
	 * 0 if the cursor is null or empty.
	 */
	public int countByType(int type) throws Exception{
		String[] columns = new String[] { " count(1) " };
		String selection = KEY_TYPE + "= ?";
		String[] selectionArgs = new String[] { String.valueOf(type) };
		Cursor cursor = table.query(columns, selection, selectionArgs, null,
				null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
		}

		return count;
	}

	public Cursor queryAllCursor() throws Exception {
		return table.query(null, null, null, null, null, KEY_DATE + " DESC ");
	}

	/**
	 * A null where clause updates every row; returns how many rows were changed.
	 */
	public int markAllRead() throws Exception {
		ContentValues values = new ContentValues();
		values.put(KEY_READ, 1);
		return table.update(values, null, null);
	}

	/**
	 * Counts rows with the given read flag, read the same way as countByType.
	 */
	public int countByRead(int read) throws Exception{
		String[] columns = new String[] { " count(1) " };
		String selection = KEY_READ + "= ?";
		String[] selectionArgs = new String[] { String.valueOf(read) };
		Cursor cursor = table.query(columns, selection, selectionArgs, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
		}
		return count;
	}

	/**
	 * A null where clause removes every row of nq_calllog.
	 */
	public int deleteAll() throws Exception{
		return table.delete((String)null, (String[])null);
	}

	/**
	 * Total row count of the table, with no filter, read like countByType.
	 */
	public int countAll() throws Exception {
		String[] columns = new String[] { " count(1) " };
		Cursor cursor = table.query(columns, null, null, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
		}
		return count;
	}

	/**
	 * Drops the accessor reference when the DAO is reclaimed; the accessor's own finalize closes
	 * the database.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		table = null;
	}

}
